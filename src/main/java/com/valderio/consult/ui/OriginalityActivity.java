/*
 * Shows a grid and a title bar. A tap on the title bar closes the screen, and the grid is looked
 * up but gets no adapter here.
 */
package com.valderio.consult.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.valderio.consult.R;
import com.valderio.consult.view.TitleRelativeLayout;

public class OriginalityActivity extends Activity{
    private GridView sortGoods;
    private TitleRelativeLayout mtitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_originality);
        sortGoods= (GridView) findViewById(R.id.sortGoods);
        mtitleBar= (TitleRelativeLayout) findViewById(R.id.mtitleBar);
        // The listener is on the whole title bar view rather than on its image, so a tap anywhere
        // on the bar finishes the activity.
        mtitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
