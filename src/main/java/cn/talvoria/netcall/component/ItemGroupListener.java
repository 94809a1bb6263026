package cn.talvoria.netcall.component;

import java.awt.event.MouseEvent;
import java.util.Collection;

/**
 * Callbacks for mouse and membership events on BaseItem rows. One showPopup overload handles a
 * single item and the other handles a multi-item selection. itemGroupPopup is a separate callback
 * that also takes a mouse event and a BaseItem. Each item is passed as the same BaseItem object
 * shown in the list.
 */
public interface ItemGroupListener {

     /**
     * Fired when a <code>BaseItem</code> is added.
     * 
     * @param item the item that was added.
     */
    public void itemAdded(BaseItem item);

    /**
     * Fired when a <code>BaseItem</code> is removed.
     * 
     * @param item the item that was removed.
     */
    public void itemRemoved(BaseItem item);

    /**
     * Fired when a <code>BaseItem</code> is double clicked.
     * 
     * @param item the <code>BaseItem</code> that was double clicked.
     */
    public void itemDoubleClicked(BaseItem item);

    /**
     * Fired when a <code>BaseItem</code> is clicked.
     * 
     * @param item the <code>BaseItem</code> that was clicked.
     */
    public void itemClicked(BaseItem item);

    /**
     * Fired when a popup is fired based on the actions of the mouse event.
     * 
     * @param mouseEvent the mouse event
     * @param baseItem the item that the popup is for.
     */
    public void showPopup(MouseEvent mouseEvent, BaseItem baseItem);

    
    /**
     * Fired when a popup is fired based on the actions of the mouse event.
     * 
     * @param mouseEvent the mouse event
     * @param baseItem the items that the popup is for.
     */
    public void showPopup(MouseEvent mouseEvent, Collection<BaseItem> baseItem);
    
    /**
     * Fired when a popup is fired based on the actions of the mouse event.
     * 
     * @param mouseEvent the mouse event
     * @param baseItem the item that the popup is for.
     */
    public void itemGroupPopup(MouseEvent mouseEvent, BaseItem baseItem);
}
