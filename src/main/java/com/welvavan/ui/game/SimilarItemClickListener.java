/*
 * Maps list click positions to item indexes for GameSimilarLayout by dropping the header rows.
 */
package com.welvavan.ui.game;

import android.view.View;
import android.widget.AdapterView;

class SimilarItemClickListener implements AdapterView.OnItemClickListener{
    
    final GameSimilarLayout layout;
    
    SimilarItemClickListener(GameSimilarLayout layout){
        this.layout=layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewCount=layout.similarListView.getHeaderViewsCount();
        // With one header and five items, positions 1 to 5 become indexes 0 to 4, while position
        // 0, the header, and any position from 6 up are ignored.
        if (position < layout.similarAdapter.getCount() + headerViewCount && position >= headerViewCount) {
            position -= headerViewCount;
            layout.onSimilarItemClick(parent, view, position, id);
        }
    }

}
