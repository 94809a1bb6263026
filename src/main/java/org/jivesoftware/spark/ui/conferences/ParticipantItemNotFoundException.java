/*
 * Checked exception for a JID with no group member entry; GroupInfoPanel.canEdit catches it and
 * denies editing.
 */
package org.jivesoftware.spark.ui.conferences;

public class ParticipantItemNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParticipantItemNotFoundException()
	{}
	public ParticipantItemNotFoundException(String msg)
	{
		super(msg);
	}
}
