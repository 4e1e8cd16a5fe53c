/*
 * Base for a drop-down menu panel and its pointer triangle. The constructor finds both views
 * through ids that the subclass supplies, loads selected and unselected colors and triangle images
 * for subclasses to apply, and makes a tap on the panel toggle it. onClick flips panel and
 * triangle together between VISIBLE and INVISIBLE, and hide goes through the same toggle only when
 * the panel is showing.
 */
package si.welvevio.time.navigation;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import si.welvevio.time.R;

public abstract class AbstractDrawerViewManager
{
    private final View          _menuView;
    protected final ImageView   _menuTopTriangle;

    protected final int         _bgColorSelected;
    protected final int         _bgColorUnselected;
    protected final Drawable    _imageTopTriangleSelected;
    protected final Drawable    _imageTopTriangleUnselected;

    public AbstractDrawerViewManager(Activity activity) {
        // getMenuId and getMenuTopTriangleId run here, before any subclass field is assigned, so
        // they must return constants rather than read subclass state.
        _menuView = activity.findViewById(getMenuId());
        _menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbstractDrawerViewManager.this.onClick();
            }
        });

        _menuTopTriangle = (ImageView)activity.findViewById(getMenuTopTriangleId());

        Resources resources = activity.getResources();
        _bgColorSelected = resources.getColor(R.color.drawer_menu_selected_bg);
        _bgColorUnselected = resources.getColor(R.color.drawer_menu_unselected_bg);
        _imageTopTriangleSelected = resources.getDrawable(R.drawable.menu_button_arrow_selected);
        _imageTopTriangleUnselected = resources.getDrawable(R.drawable.menu_button_arrow);
    }

    public void onClick() {
        // Only the panel's visibility is read, and the triangle gets the same value, so the two
        // stay in step as long as nothing else changes one of them alone.
        int visibility = isVisible() ? View.INVISIBLE : View.VISIBLE;
        _menuView.setVisibility(visibility);
        _menuTopTriangle.setVisibility(visibility);
    }

    public void hide() {
        // Routing through onClick keeps the triangle in step; calling it while hidden would show
        // the menu instead of leaving it hidden.
        if (_menuView.getVisibility() == View.VISIBLE) {
            onClick();
        }
    }

    public boolean isVisible() {
        return _menuView.getVisibility() == View.VISIBLE;
    }

    protected abstract int getMenuId();
    protected abstract int getMenuTopTriangleId();
}
