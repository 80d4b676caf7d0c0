/*
 * Layout parameters for one child of a CoordinatorLayout, holding the placement values read from
 * XML together with per-child runtime state: resolved anchor and dodge views, interaction flags,
 * offsets and a rectangle. Only the XML constructor reads attributes. It resolves an optional
 * behavior class name, finds a constructor in a per-thread cache or loads and caches one, and
 * builds the Behavior from the context and attributes. It notifies the Behavior only after every
 * field is set. The other constructors only pass through to the superclass, leaving these fields
 * at their defaults.
 */
package coordinator.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.constraint.TextFormatter;
import resources.Styleables;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class LayoutParams extends ViewGroup.MarginLayoutParams {

    public Behavior behavior;

    public boolean hasBehavior = false;

    public int gravity = 0;

    public int anchorGravity = -1;

    public int keyline = 0;

    /**
     * View.NO_ID is -1, the same default getResourceId uses below, so an absent attribute means no
     * anchor.
     */
    public int anchorId = View.NO_ID;

    public int insetEdge = 0;

    public int dodgeInsetEdges = 0;

    public int offsetX;

    public int offsetY;

    public View anchorView;

    public View dodgeView;

    public boolean didBlockInteraction;

    public boolean didAcceptNestedScroll;

    public boolean changedAfterNestedScroll;

    public final Rect childRect = new Rect();

    public LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in this styleable array, so each index must match its
        // order.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.CoordinatorLayout_LayoutParams);
        this.gravity = a.getInteger(0, 0);
        this.anchorId = a.getResourceId(1, -1);
        this.keyline = a.getInteger(2, 0);
        this.anchorGravity = a.getInteger(6, -1);
        this.dodgeInsetEdges = a.getInt(5, 0);
        this.insetEdge = a.getInt(4, 0);
        // Records that the attribute exists even when it is empty; an empty name leaves behavior
        // null.
        this.hasBehavior = a.hasValue(3);
        if(this.hasBehavior) {
            String name = a.getString(3);
            Behavior parsed;
            if(TextUtils.isEmpty(name)) {
                parsed = null;
            } else {
                // A leading dot is relative to the app package, a bare name to the widget package.
                if(name.startsWith(".")) {
                    name = context.getPackageName() + name;
                } else if(name.indexOf('.') < 0) {
                    // A bare name such as Foo becomes the widget package plus .Foo, unless that
                    // package name is empty.
                    String packageName = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    if(!TextUtils.isEmpty(packageName)) {
                        name = packageName + "." + name;
                    }
                }
                try {
                    // Constructors are cached per thread, keyed by the qualified name, so a
                    // repeated class skips the lookup.
                    ThreadLocal constructors = CoordinatorLayout.sConstructors;
                    Map map = (Map) constructors.get();
                    if(map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(name);
                    if(constructor == null) {
                        // The class is loaded without running its static initializer here; it
                        // needs a public constructor taking CONSTRUCTOR_PARAMS.
                        constructor = Class.forName(name, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        map.put(name, constructor);
                    }
                    parsed = (Behavior) constructor.newInstance(context, attrs);
                } catch(Exception e) {
                    throw new RuntimeException(TextFormatter.concat("Could not inflate Behavior subclass ",
                            name), e);
                }
            }
            this.behavior = parsed;
        }

        a.recycle();
        if(this.behavior != null) {
            this.behavior.onAttachedToLayoutParams(this);
        }

    }

    public LayoutParams() {
        super(-2, -2);
    }

    public LayoutParams(LayoutParams p) {
        super(p);
    }

    public LayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
    }

    public LayoutParams(ViewGroup.LayoutParams p) {
        super(p);
    }

    /**
     * Type 0 maps to didBlockInteraction, 1 to didAcceptNestedScroll; any other type returns
     * false.
     */
    public final boolean getInteractionFlag(int type) {
        switch(type) {
            case 0:
                return this.didBlockInteraction;
            case 1:
                return this.didAcceptNestedScroll;
            default:
                return false;
        }
    }
}
