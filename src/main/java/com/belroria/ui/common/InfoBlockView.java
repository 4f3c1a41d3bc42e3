/*
 * Compound view that inflates view_info_block into itself, shows the text from its first styled
 * attribute, and hides itself when the close icon is tapped.
 */
package com.belroria.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belroria.mywifi.R;

public class InfoBlockView extends LinearLayout {
    public InfoBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoBlockView, 0, 0);

        // Read before recycle, which returns the TypedArray to a shared pool and makes further
        // reads invalid.
        final String infoText = a.getString(0);
        
        a.recycle();
        
        setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The lookups below rely on this layout's shape: child 1 is a group whose child 1 is the
        // close icon, and child 2 is the text view.
        inflater.inflate(R.layout.view_info_block, this, true);

        // Listen to close button
        ImageView imageView = (ImageView)((ViewGroup)getChildAt(1)).getChildAt(1);

        if (imageView != null) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GONE rather than INVISIBLE, so the block also gives up its layout space.
                    setVisibility(View.GONE);
                }
            });
        }

        // Text
        TextView textView = (TextView)getChildAt(2);
        
        if (textView != null) {
            textView.setText(infoText);
        }
    }
}
