/*
 * Builds a list row made of an optional icon and a one-line title, created and styled in code.
 * Values come either from XML attributes through init or from setters called later. setSelected
 * switches the row between a highlighted, non-clickable look and a normal, clickable one, and
 * tints the current icon to match.
 */
package com.dantsu.escposprinter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchPrinterDeviceItemView extends LinearLayout {

    private TextView title;
    private ImageView icon;

    public SearchPrinterDeviceItemView(Context context) {
        super(context);
        this.init(null);
    }

    public SearchPrinterDeviceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public SearchPrinterDeviceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchPrinterDeviceItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(attrs);
    }

    /**
     * Shared by every constructor. The icon and title are created first because setSelected and
     * setInsets dereference both; they are attached to the row only at the end.
     */
    private void init(AttributeSet attrs) {
        this.setOrientation(HORIZONTAL);

        LinearLayout.LayoutParams paramsIcon = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.icon = new ImageView(this.getContext());
        paramsIcon.gravity = Gravity.CENTER;
        this.icon.setLayoutParams(paramsIcon);
        this.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Zero width with weight 1 gives the title all the space left after the icon, so long
        // names are cut with an ellipsis instead of pushing the icon out.
        LinearLayout.LayoutParams paramsTitle = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        paramsTitle.gravity = Gravity.CENTER_VERTICAL;
        this.title = new TextView(this.getContext());
        this.title.setLayoutParams(paramsTitle);
        this.title.setTextColor(this.getResources().getColor(R.color.pos_text_primary));
        this.title.setSingleLine();
        this.title.setEllipsize(TextUtils.TruncateAt.END);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SearchPrinterDeviceItemView, 0, 0);
            this.setInsets(a.getDimensionPixelSize(R.styleable.SearchPrinterDeviceItemView_insets_vertical, 0), a.getDimensionPixelSize(R.styleable.SearchPrinterDeviceItemView_insets_horizontal, 0));
            this.title.setText(a.getText(R.styleable.SearchPrinterDeviceItemView_item_title));
            this.setIconDrawable(a.getDrawable(R.styleable.SearchPrinterDeviceItemView_item_icon));
            // Selection is applied after the XML icon is set so that icon gets tinted; icons set
            // later keep their own colors until setSelected runs again.
            this.setSelected(a.getBoolean(R.styleable.SearchPrinterDeviceItemView_selected, false));
            a.recycle();
        }
        else {
            this.setSelected(false);
        }

        this.addView(this.icon);
        this.addView(this.title);
    }

    /**
     * A selected row uses the highlight background and accent color for text and icon and stops
     * being clickable; an unselected row gets the menu background, primary text and a secondary
     * icon tint.
     */
    @Override
    public void setSelected(boolean isSelected) {
        int color;
        if (isSelected) {
            this.setBackgroundColor(this.getResources().getColor(R.color.pos_highlight));
            color = this.getResources().getColor(R.color.pos_accent);
            this.title.setTextColor(color);
        }
        else {
            this.setBackgroundResource(R.drawable.menu_item_bg);
            this.title.setTextColor(this.getResources().getColor(R.color.pos_text_primary));
            color = this.getResources().getColor(R.color.pos_text_secondary);
        }
        this.setClickable(!isSelected);
        // Skipped in the layout editor preview. mutate() gives this drawable its own state so the
        // color filter does not spread to other drawables loaded from the same resource.
        if (!this.isInEditMode()) {
            Drawable d = this.icon.getDrawable();
            if (d != null) {
                d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                this.icon.setImageDrawable(d);
            }
        }
    }

    public void setIconResourceId(int res_id) {
        this.setIconDrawable(ContextCompat.getDrawable(this.getContext(), res_id));
    }

    public void setIconDrawable(Drawable icon) {
        // GONE rather than INVISIBLE, so a missing icon takes no space and the title starts at the
        // left edge.
        if (icon == null) {
            this.icon.setVisibility(GONE);
        }
        else {
            this.icon.setVisibility(VISIBLE);
            this.icon.setImageDrawable(icon);
        }
    }

    public void setTitle(int res_id) {
        this.setTitle(this.getResources().getString(res_id));
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Only the icon's left side gets the horizontal inset; the title uses vertical on its left,
     * top and bottom and horizontal on its right. For example, setInsets(32, 32) puts 32px left of
     * the icon and 32px on all four sides of the title.
     */
    public void setInsets(int vertical, int horizontal) {
        this.icon.setPadding(horizontal, 0, 0, 0);
        this.title.setPadding(vertical, vertical, horizontal, vertical);
    }


}
