/*
 * Presents a wrapped BaseAdapter as one list: the headers first, then the wrapped items with
 * inline entries from an EntryProvider placed among them, then the footers. Each position lookup
 * removes the header count first and then checks for an inline entry at that position. Otherwise
 * it subtracts the number of inline entries at or before the position to reach the wrapped index,
 * and any index past the wrapped items falls into the footers. AdapterObserver keeps the inline
 * entries current by rebuilding them on each change of the wrapped adapter, before it notifies
 * this adapter's observers.
 */
package com.dravitro.smartalarm.ui.widget;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class HeaderFooterAdapter extends BaseAdapter {

    /**
     * The id given to every row that does not come from the wrapped adapter.
     */
    private static final long INVALID_ROW_ID = -1L;
    /**
     * Has the same value as AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER. A ListView does not
     * recycle views of a negative type, so these fixed views are never passed back as convertView.
     */
    private static final int ITEM_VIEW_TYPE_HEADER_OR_FOOTER = -2;

    private final ArrayList<AdapterEntry> headers;
    private final ArrayList<AdapterEntry> footers;
    private final BaseAdapter wrappedAdapter;
    private final EntryProvider entryProvider;
    /**
     * Keyed by position after the headers. The keys ascend because rebuildInlineEntries appends
     * them in wrapped order, and the position lookups depend on that order.
     */
    private final SparseArray<AdapterEntry> inlineEntries;

    /**
     * A null wrapped adapter throws IllegalArgumentException. The inline entries start empty and
     * are filled only when rebuildInlineEntries runs.
     */
    public HeaderFooterAdapter( BaseAdapter wrappedAdapter, EntryProvider provider ) {
        if( wrappedAdapter == null ) {
            throw new IllegalArgumentException();
        }
        wrappedAdapter.registerDataSetObserver(new AdapterObserver(this));
        this.wrappedAdapter = wrappedAdapter;
        this.entryProvider = provider;
        this.headers = new ArrayList<AdapterEntry>();
        this.footers = new ArrayList<AdapterEntry>();
        this.inlineEntries = new SparseArray<AdapterEntry>();
    }

    /**
     * Asks the provider for an entry per wrapped item and keys each result by its list position
     * after the headers: the item's wrapped index plus the entries before it. A null result adds
     * no row. clearEntries runs first so the provider can drop state from the previous pass.
     */
    void rebuildInlineEntries() {
        inlineEntries.clear();
        entryProvider.clearEntries();
        for(int i = 0; i < wrappedAdapter.getCount(); i++) {
            AdapterEntry inline = entryProvider.toEntry(wrappedAdapter.getItem(i));
            if(inline != null) {
                // Example: wrapped items A, B and C, with entries for A and C, give keys 0 and 3.
                // The rows after the headers are then entry-A, A, B, entry-C, C, so each entry
                // sits just before its own item.
                inlineEntries.append(i + inlineEntries.size(), inline);
            }
        }
    }

    /**
     * Maps a list position to the wrapped adapter's index. Headers, inline entries and footers
     * give AdapterView.INVALID_POSITION.
     */
    public int toWrappedPosition( int position ) {
        int result;
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            result = AdapterView.INVALID_POSITION;
        } else {
            position -= headerCount; //In case of no inline entries
            if(inlineEntries.get(position) != null) { //If it is inline entry
                result = AdapterView.INVALID_POSITION; //It cannot be wrapped!
            } else {
                // Subtracts one for each inline key at or before the position, and stops at the
                // first larger key because the keys ascend. With keys 0 and 3, position 4 gives 4
                // - 2 = 2, which is item C. Position 5 gives 3, past the three wrapped items.
                int index = 0;
                for(int i = 0; i < inlineEntries.size();i++) {
                    int inlineIndex = inlineEntries.keyAt(i);
                    if(inlineIndex <= position) {
                        index--;
                    } else {
                        break;
                    }
                }
                result = position + index;
                if (result < wrappedAdapter.getCount()) {
                    // show wrapped item
                } else {
                    result = AdapterView.INVALID_POSITION;
                }
            }
        }
        return result;
    }

    /**
     * Headers appear in the order they were added, before every other row. Adding one notifies
     * this adapter's observers at once.
     */
    public void addHeader( View header, Object data, boolean enabled ) {
        AdapterEntry entry = new AdapterEntry( header, data, enabled );
        headers.add( entry );
        notifyDataSetChanged();
    }


    /**
     * False because headers, footers and inline entries can be disabled; this makes the list ask
     * isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public BaseAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    @Override
    public int getCount() {
        // Headers, wrapped items, inline entries and footers all count as rows.
        return getFooterCount() + getHeaderCount() + wrappedAdapter.getCount() + inlineEntries.size();
    }

    @Override
    public Object getItem( int position ) {
        Object result;
        int headerCount = getHeaderCount();
        if( position < headerCount ) {
            result = headers.get( position ).data;
        } else {
            position -= headerCount; //In case of no inline entries
            AdapterEntry inline = inlineEntries.get(position);
            if(inline != null) { //If it is inline entry
                result = inline.data;
            } else {
                int index = 0;
                for(int i = 0; i < inlineEntries.size();i++) {
                    int inlineIndex = inlineEntries.keyAt(i);
                    if(inlineIndex <= position) {
                        index--;
                    } else {
                        break;
                    }
                }
                int wrappedPosition = position + index;
                int itemCount = wrappedAdapter.getCount();
                if( wrappedPosition < itemCount ) {
                    result = wrappedAdapter.getItem( wrappedPosition );
                } else {
                    // The footer index is how far the position runs past the last wrapped item.
                    result = footers.get( wrappedPosition - itemCount ).data;
                }
            }
        }
        return result;
    }

    @Override
    public long getItemId( int position ) {
        long result;
        int headerCount = getHeaderCount();
        if( position < headerCount ) {
            result = INVALID_ROW_ID;
        } else {
            position -= headerCount; //In case of no inline entries
            if(inlineEntries.get(position) != null) { //If it is inline entry
                result = INVALID_ROW_ID;     //It cannot have id
            } else {
                int index = 0;
                for(int i = 0; i < inlineEntries.size();i++) {
                    int inlineIndex = inlineEntries.keyAt(i);
                    if(inlineIndex <= position) {
                        index--;
                    } else {
                        break;
                    }
                }
                int wrappedPosition = position + index;
                int itemCount = wrappedAdapter.getCount();
                if( wrappedPosition < itemCount ) {
                    result = wrappedAdapter.getItemId( wrappedPosition );
                } else {
                    result = INVALID_ROW_ID;
                }
            }
        }
        return result;
    }

    @Override
    public int getItemViewType( int position ) {
        int result;
        int headerCount = getHeaderCount();
        if( position < headerCount ) {
            result = ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        } else {
            position -= headerCount; //In case of no inline entries
            if(inlineEntries.get(position) != null) { //If it is inline entry
                result = ITEM_VIEW_TYPE_HEADER_OR_FOOTER;//It has it's own view
            } else {
                int index = 0;
                for(int i = 0; i < inlineEntries.size();i++) {
                    int inlineIndex = inlineEntries.keyAt(i);
                    if(inlineIndex <= position) {
                        index--;
                    } else {
                        break;
                    }
                }
                int wrappedPosition = position + index;
                if( wrappedPosition < wrappedAdapter.getCount() ) {
                    result = wrappedAdapter.getItemViewType( wrappedPosition );
                } else {
                    result = ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
                }
            }
        }
        return result;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View result;
        int headerCount = getHeaderCount();
        if( position < headerCount ) {
            result = headers.get( position ).view;
        } else {
            position -= headerCount; //In case of no inline entries
            AdapterEntry inline = inlineEntries.get(position);
            if(inline != null) { //If it is inline entry
                result = inline.view;
            } else {
                int index = 0;
                for(int i = 0; i < inlineEntries.size();i++) {
                    int inlineIndex = inlineEntries.keyAt(i);
                    if(inlineIndex <= position) {
                        index--;
                    } else {
                        break;
                    }
                }
                int wrappedPosition = position + index;
                int itemCount = wrappedAdapter.getCount();
                if( wrappedPosition < itemCount ) {
                    result = wrappedAdapter.getView( wrappedPosition, convertView, parent );
                } else {
                    result = footers.get( wrappedPosition - itemCount ).view;
                }
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Counts only the wrapped adapter's types; the fixed rows' negative type is not part of
        // the count.
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Reports empty whenever the wrapped adapter is empty, even if headers or inline entries
        // exist.
        return wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled( int position ) {
        boolean result;
        int headerCount = getHeaderCount();
        if( position < headerCount ) {
            result = headers.get( position ).enabled;
        } else {
            position -= headerCount; //In case of no inline entries
            if(inlineEntries.get(position) != null) { //If it is inline entry
                result = false;                       //It cannot be "selected"
            } else {
                int index = 0;
                for(int i = 0; i < inlineEntries.size();i++) {
                    int inlineIndex = inlineEntries.keyAt(i);
                    if(inlineIndex <= position) {
                        index--;
                    } else {
                        break;
                    }
                }
                int wrappedPosition = position + index;
                int itemCount = wrappedAdapter.getCount();
                if( wrappedPosition < itemCount ) {
                    result = wrappedAdapter.isEnabled( wrappedPosition );
                } else {
                    result = footers.get( wrappedPosition - itemCount ).enabled;
                }
            }
        }
        return result;
    }

    @Override
    public void registerDataSetObserver( DataSetObserver observer ) {
        // Observers are registered on this adapter. A change of the wrapped adapter reaches them
        // through AdapterObserver, after the inline entries are rebuilt, and so does addHeader.
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver( DataSetObserver observer ) {
        super.unregisterDataSetObserver(observer);
    }

}
