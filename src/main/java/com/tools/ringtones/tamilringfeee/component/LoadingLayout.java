/*
 * A compound view that inflates loading_data_layout into itself and switches between a progress
 * spinner and an error panel. The loading flag follows the last call to setLoading or showError. A
 * tap on the tap area reaches the registered listener only while loading is false, so a retry
 * handler cannot fire while a load is still showing.
 */
package com.tools.ringtones.tamilringfeee.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.tools.ringtones.tamilringfeee.R;

public class LoadingLayout extends LinearLayout {
    private CircularProgressView progressView;
    private RelativeLayout errorLayout;
    private TextView errorMessage;
    /**
     * Starting as true means taps are ignored until a caller switches to the error state.
     */
    private boolean loading = true;
    private OnClickListener clickListener;

    public LoadingLayout(Context context) {
        super(context);
        // Attaching the inflated layout to this view makes its children findable, so this call
        // must run before initViews.
        LayoutInflater.from(context).inflate(R.layout.loading_data_layout, this, true);
        clickListener = null;
        initViews();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loading_data_layout, this, true);
        clickListener = null;
        initViews();
    }

    private void initViews() {
        progressView =  (CircularProgressView) findViewById(R.id.progress_view);
        errorLayout =  (RelativeLayout) findViewById(R.id.ll_connection_lost);
        errorMessage =  (TextView) findViewById(R.id.tv_error_message);
        findViewById(R.id.myViewTap).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tap when no listener is set or while the spinner is showing.
                if(clickListener != null && !loading){
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setLoading(boolean show){
        if(show){
            progressView.setVisibility(VISIBLE);
            errorLayout.setVisibility(GONE);
        }else{
            progressView.setVisibility(GONE);
            errorLayout.setVisibility(VISIBLE);
        }
        loading = show;
    }

    /**
     * With show true this behaves like setLoading(true). With false it also makes the message
     * visible and sets its text; setLoading(false) leaves whatever message was set before.
     */
    public void showError(String error, boolean show){
        if(show){
            progressView.setVisibility(VISIBLE);
            errorLayout.setVisibility(GONE);
        }else{
            progressView.setVisibility(GONE);
            errorLayout.setVisibility(VISIBLE);
            errorMessage.setVisibility(VISIBLE);
            errorMessage.setText(error);
        }
        loading = show;
    }

    /**
     * Replaces any earlier listener; passing null turns taps off.
     */
    public void setOnclick(OnClickListener clickListener){
        this.clickListener = clickListener;
    }

}
