/*
 * Builds a collapsible vertical menu from buttons found by the resource name "ab_menu_<id>",
 * keeping every constructed instance in one static list in creation order. Button 0 is the toggle:
 * clicking it slides the other buttons down and widens them to the widest measured width, and
 * clicking again slides them back and shrinks them to squares. setSelected restyles the buttons so
 * one index gets its coloured background and selected icon, and it shows that item's icon on
 * button 0. The list, width, open state and enable flag are shared by all instances, so init
 * should run before a rebuild, and buttons must be built in index order because static methods use
 * their id as a list index.
 */
package n3cs.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import n3cs.R;

public class NMenuButton {
    /**
     * Holds buttons in construction order, so index 0 is the toggle; setSelected, setHide and
     * getSelected use their id argument as an index into this list.
     */
    static private ArrayList<NMenuButton> mButton = null;
    /**
     * Holds the largest width read at construction; open menu buttons animate to this width.
     */
    static private int width = 0;
    /**
     * These three arrays are indexed by button position, so indexes must stay from 0 to 4.
     */
    static private int[] mColor = {R.drawable.round_50_5, R.drawable.round_50_top, R.drawable.round_50_new, R.drawable.round_50_fav, R.drawable.round_50_more};
    static int[] colorText = {Color.WHITE, 0xffffa71c, 0xff35a299, 0xffea4c5a, 0xff3889cd};
    static int[] colorBorder = {0x80ffffff, 0x80ffa71c, 0x8035a299, 0x80ea4c5a, 0x803889cd};
    /**
     * Cleared while the toggle animation runs; click ignores every call until an animation end
     * action sets it back to true.
     */
    static private boolean enable = true;
    /**
     * True while the menu is open.
     */
    static private boolean state = false;
    /**
     * Holds the last id passed to setSelected; getSelected falls back to it when no button is
     * flagged.
     */
    static private int selectBtn = 0;

    final private Button btn;

    final private Activity activity;
    final private int id;
    private int normal = 0;
    private int select = 0;
    /**
     * Collapsed width, set to the button's height so closed buttons are square.
     */
    private int widthClose = 0;
    private int height = 0;
    private boolean selected = false;
    private boolean hide = false;

    public static void init() {
        if (mButton != null)
            mButton.clear();
    }

    public NMenuButton(Activity activity, int id, int normal, int select) {
        this.activity = activity;
        if (mButton == null)
            mButton = new ArrayList<>(5);
        // Building any new button puts the shared menu back in the closed state.
        state = false;
        this.id = id;
        this.normal = normal;
        this.select = select;

        String id_menu = "ab_menu_" + this.id;
        int resId = activity.getResources().getIdentifier(id_menu, "id", activity.getPackageName());
        btn = activity.findViewById(resId);
        // Sizes read here are 0 if the view has not been laid out yet, so construction should
        // follow layout.
        width = Math.max(width, btn.getWidth());
        height = btn.getHeight();
        widthClose = btn.getHeight();
        btn.getLayoutParams().width = btn.getHeight();
        btn.setVisibility(View.VISIBLE);
        btn.setAlpha(1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the default handler, so every button toggles the menu;
                // setOnClickListener replaces it for this button.
                click(id);
            }
        });

        mButton.add(this);
    }

    public void setOnClickListener(View.OnClickListener cb) {
        btn.setOnClickListener(cb);
    }

    public static void setSelected(int id) {
        if (mButton != null) {
            // Starts at 1 so the toggle is not reset with the items; button 0 is restyled below
            // with the selected item's normal icon.
            for (int i = 1; i < mButton.size(); i++) {
                mButton.get(i).btn.setBackgroundResource(R.drawable.round_50_50);
                mButton.get(i).btn.setTextColor(colorText[i]);
                mButton.get(i).selected = false;

                Drawable icon = mButton.get(id).activity.getResources().getDrawable(mButton.get(i).normal).mutate();
                icon.setBounds(0, 0, mButton.get(i).widthClose, mButton.get(i).height);
                ((GradientDrawable)mButton.get(i).btn.getBackground()).setStroke(NUtility.toDip(mButton.get(i).activity,5), 0x00ffffff);
                mButton.get(i).btn.setCompoundDrawables(icon, null, null, null);
            }
            // setBackgroundResource swaps in a new drawable, so its stroke is set again afterwards
            // to a fully transparent border.
            mButton.get(id).btn.setBackgroundResource(mColor[id]);
            mButton.get(id).btn.setTextColor(mButton.get(id).activity.getResources().getColor(R.color.colorButton));
            Drawable icon = mButton.get(id).activity.getResources().getDrawable(mButton.get(id).select).mutate();
            icon.setBounds(0, 0, mButton.get(id).widthClose, mButton.get(id).height);
            ((GradientDrawable)mButton.get(id).btn.getBackground()).setStroke(NUtility.toDip(mButton.get(id).activity,5), 0x00ffffff);
            mButton.get(id).btn.setCompoundDrawables(icon, null, null, null);

            // Button 0 takes the selected item's normal icon, sized to button 0's own bounds, and
            // gets a translucent white border.
            icon = mButton.get(id).activity.getResources().getDrawable(mButton.get(id).normal).mutate();
            icon.setBounds(0, 0, mButton.get(0).widthClose, mButton.get(0).height);
            mButton.get(0).btn.setCompoundDrawables(icon, null, null, null);
            ((GradientDrawable)mButton.get(0).btn.getBackground()).setStroke(NUtility.toDip(mButton.get(0).activity,5), 0x88ffffff);

            mButton.get(id).selected = true;
        }
        selectBtn = id;
    }

    /**
     * Returns the first flagged index counting up from 1, and otherwise selectBtn, which also
     * covers a null list.
     */
    public static int getSelected() {
        if (mButton != null) {
            for (int i = 1; i < mButton.size(); i++) {
                if (mButton.get(i).selected)
                    return i;
            }
        }
        return selectBtn;
    }

    /**
     * Closes the menu through the toggle only when it is open, and reports whether it did so.
     */
    public static boolean closeMenu() {
        if (state) {
            click(0);
            return true;
        }
        return false;
    }

    public static void setHide(int id, boolean state) {
        if (mButton != null) {
            mButton.get(id).hide = state;
            if (state) {
                mButton.get(id).btn.setVisibility(View.INVISIBLE);
            } else {
                mButton.get(id).btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only id 0 does anything, and only while no toggle animation is running.
     */
    public static void click(int id) {
        if (enable == false)
            return;

        Runnable anim = new Runnable() {
            @Override
            public void run() {
                enable = true;
            }
        };

        if (id == 0) {
            enable = false;
            // Counts the visible slots placed so far; a hidden button steps it back, never below
            // 0. Example with buttons 0, 1 and 2 where button 1 is hidden: button 0 gets offset 0;
            // for button 1, order drops to -1, is clamped to 0 and then rises to 1; button 2 then
            // gets one step of height+10 and fills button 1's slot.
            int order = 0;
            if (state) {
                // リリース
                for (int i = 0; i < mButton.size(); i++) {
                    if (mButton.get(i).hide) {
                        order--;
                        order = Math.max(0, order);
                    }
                    if (i > 0) {
                        ((GradientDrawable)mButton.get(i).btn.getBackground()).setStroke(NUtility.toDip(mButton.get(i).activity,5), 0x00ffffff);
                    }
                    // Moves each button up by the same offset it moved down when the menu opened,
                    // and shrinks it back to a square of its height.
                    mButton.get(i).btn.animate().translationYBy(-order * (mButton.get(i).height + 10)).withEndAction(anim);
                    NUtility.animWidth(mButton.get(i).btn, mButton.get(i).btn.getWidth(), mButton.get(i).btn.getHeight());
                    order++;
                }
            } else {
                // プッシュ
                for (int i = 0; i < mButton.size(); i++) {
                    if (mButton.get(i).hide) {
                        order--;
                        order = Math.max(0, order);
                    }
                    if (i > 0) {
                        GradientDrawable gd = (GradientDrawable)mButton.get(i).btn.getBackground();
                        // The selected item gets the tinted border for its index; the other items
                        // get translucent white.
                        if (mButton.get(i).selected) {
                            gd.setStroke(NUtility.toDip(mButton.get(i).activity, 5), colorBorder[i]);
                        } else {
                            gd.setStroke(NUtility.toDip(mButton.get(i).activity, 5), 0x80ffffff);
                        }
                    }
                    mButton.get(i).btn.animate().translationYBy(order * (mButton.get(i).height + 10)).withEndAction(anim);
                    if (i > 0) {
                        // Button 0 keeps its width; the item buttons widen to the shared maximum.
                        NUtility.animWidth(mButton.get(i).btn, mButton.get(i).btn.getWidth(), width);
                    }
                    order++;
                }
            }
            // Flips the state at once, before the animations finish; enable stays false until an
            // animation end action runs.
            state = !state;
        }

    }
}
