/*
 * Uses global mouse and keyboard hooks and a Swing timer to switch presence between online and
 * idle away. The timer fires after the configured idle minutes; timeoutElapsed then sends an away
 * presence on the event thread and remembers the priority. Any hook event restarts the timer and,
 * if this class set the away, sends online back with that priority. Both paths lock on the
 * listener, and the unavailable flag links them. A preference change replaces the stored
 * preferences and restarts the timer.
 */
package cn.talvoria.netcall.jniwrapper;

import com.jniwrapper.win32.hook.Hook;
import com.jniwrapper.win32.hook.HookEventListener;
import com.jniwrapper.win32.hook.HookEventObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.ui.status.StatusItem;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.PreferenceListener;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * SystemIdleListener When using a Windows Desktop, this class will switch the Presence to "Away-Idle"
 * When the user is idle.
 *
 */
public class SystemIdleListener {
    /**
     * True only after timeoutElapsed switched presence to idle away; activity restores online only
     * in that case.
     */
    private boolean unavailable;
    /**
     * -1 means no priority was saved, so the online presence keeps its own.
     */
    private int previousPriority = -1;
    private long lastActive;
    /**
     * Repeats by default, so while the user stays idle timeoutElapsed runs again each period; it
     * then finds the mode no longer available and does nothing.
     */
    private Timer timer;
    private LocalPreferences localPreferences;

    /**
     * Creates a new SystemIdleListener.
     */
    public SystemIdleListener(){

        // A preference change restarts the timer so a new idle time or idle on/off setting takes
        // effect.
        SettingsManager.addPreferenceListener(new PreferenceListener() {
            public void preferencesChanged(LocalPreferences preference) {
                localPreferences = preference;
                // Stopped first because startTimer only starts the timer when idle is on; turning
                // idle off therefore leaves it stopped.
                timer.stop();
                startTimer();
            }
        });

        localPreferences = SettingsManager.getLocalPreferences();

        // Idle time is in minutes, e.g. 5 gives 5 * 1000 * 60 = 300000 ms.
        timer = new Timer(localPreferences.getIdleTime() * 1000 * 60, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timeoutElapsed();
            }
        });


        // Starts only when idle detection is enabled.
        startTimer();

        // Mouse and keyboard hook events both count as activity: they reset the timer and restore
        // presence.
        final Hook mouseHook = Hook.MOUSE;
        mouseHook.addListener(new HookEventListener() {
            public void onHookEvent(HookEventObject hookEventObject) {
                setAvailableIfIdle();
            }
        });
        // From here on every event the mouse hook reports calls setAvailableIfIdle, on the hook's
        // thread.
        mouseHook.install();

        final Hook keyBoardHook = Hook.KEYBOARD;
        keyBoardHook.addListener(new HookEventListener() {
            public void onHookEvent(HookEventObject hookEventObject) {
                setAvailableIfIdle();
            }
        });
        keyBoardHook.install();

    }

    private void startTimer(){
        if(localPreferences.isIdleOn()){
            // Recomputes the first delay from current preferences; the repeat delay stays as set
            // in the constructor.
            timer.setInitialDelay((localPreferences.getIdleTime() * 1000 * 60));
            timer.start();
        }
    }

    /**
     * Handle the timeout being reached.
     */
    public void timeoutElapsed() {
        // put the user away on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Does nothing while disconnected.
                if (!
                        (SparkManager.getConnection() != null &&
                        SparkManager.getConnection().isConnected())) {

                    return;
                }

                // Under the lock that setAvailableIfIdle holds on the hook thread.
                synchronized (SystemIdleListener.this) {
                try {
                    final Workspace workspace = SparkManager.getWorkspace();
                    Presence presence = workspace.getStatusBar().getPresence();
                    // Only an available user is moved to away; a mode chosen by hand is left as is
                    // and unavailable stays false, so later activity will not override it.
                    if (workspace != null &&
                            presence.getMode() == Presence.Mode.available) {
                        // Set under the lock together with previousPriority, so setAvailableIfIdle
                        // sees both values or neither.
                        unavailable = true;

                        // Uses the Presence the status bar's away item gives, and sets its status
                        // text and priority before sending it.
                        StatusItem away = workspace.getStatusBar().getStatusItem(Res.getString("status.extended.away"));
                        Presence p = away.getPresence();

                        p.setStatus(Res.getString("message.away.idle"));

                        // Saves the user's priority for restoring on activity; the away presence
                        // goes out with priority 0.
                        previousPriority = presence.getPriority();
                        p.setPriority(0);

                        SparkManager.getSessionManager().changePresence(
                                p);
                    }

                }
                catch (Exception e) {
                    Log.error("Error with IDLE status.", e);
                }
                }
            }
        });
    }

        /**
         * Serialises calls coming from both hook listeners.
         */
        private synchronized void setAvailableIfIdle() {
            // Runs for every hook event, so the work done before the unavailable check is kept to
            // a time stamp and a timer restart.
            lastActive = System.currentTimeMillis();

            // Restarts only a running timer, so activity never starts a timer that idle detection
            // left stopped.
            if (timer.isRunning()) {
                // restart() puts the countdown back to the initial delay. The user must then be
                // inactive for the full idle time again before the next away switch.
                timer.restart();
            }

            // Nothing to restore unless timeoutElapsed set the away presence.
            if (!unavailable) {
                return;
            }

            // While disconnected, unavailable stays true, so the first activity after the
            // connection is back sends online.
            if (!
                    (SparkManager.getConnection() != null &&
                    SparkManager.getConnection().isConnected())) {

                return;
            }

            Workspace workspace = SparkManager.getWorkspace();
            if (workspace != null) {
                // The online item's presence goes out with the saved priority. previousPriority is
                // not reset, so a later restore reuses that value.
                Presence presence =
                        workspace.getStatusBar().getStatusItem(Res.getString("status.online")).getPresence();
                if (previousPriority != -1) {
                    presence.setPriority(previousPriority);
                }
                SparkManager.getSessionManager().changePresence(presence);
                // Cleared only after presence is sent; with no workspace the next activity tries
                // again.
                unavailable = false;
            }
    }

}
