/*
 * Holds theme styling read from a JSON asset into one process-wide instance, built by
 * FileUtils.getAssetsFromJson. The nested classes give the structure of that data, with fields
 * named as in the JSON. instance() picks a phone or a larger-screen file once and then returns the
 * cached object. Font, Dropshadow, Button, ProgressBar, Navbar and Navigation have apply methods
 * that push colours, fonts and shadows onto views. Navbar and Navigation build on Font and Button,
 * styling child views they find by id.
 */
package com.velverel.VTRENDSVicunha2.Temas;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Temas.Adapters.Color;
import com.velverel.VTRENDSVicunha2.Utils.ColorUtils;
import com.velverel.VTRENDSVicunha2.Utils.FileUtils;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.View.ShadowedImageView;

public class TemplateDefinition {
    /**
     * Log tag for the touch messages in Button.apply(ShadowedImageView).
     */
    private final static String TAG="TemplateDefinition";

    public String ThemeID;
    public int    ThemeVersion;
    
    public ComplexElement CatalogElements;
    public ComplexElement ArticlesElements;
    public MenuElements MenuElements;
    
    public ReaderElements ReaderElements;
    public ViewerElements ViewerElements;
    public Statusbar Statusbar;
    
    private String beard = "UlRjeVF6azVSVVJHTWpZNE0wWUsK";

    public String getBeard() {
        return beard;
    }

    /**
     * Base fields for Navbar, ComplexElement, MenuElements, Navigation and ViewerElements. When
     * tile is true, Navbar leaves its background alone and Navigation uses the background drawable
     * instead of color.
     */
    public class Element {
        public Color color;
        public Font font;
        public Button button;
        public Dropshadow dropShadow;
        public boolean tile;
        public boolean translucent;
        public Navbar Navbar;
    }

    public class Font {
        public String name;
        public String file;
        public float size;
        public Color color;
        public Dropshadow dropShadow;
        /**
         * Builds a new Typeface from the asset path in file on every call; createFromAsset throws
         * a RuntimeException if the asset cannot be loaded.
         */
        public Typeface getTypeface(View v) {
            return Typeface.createFromAsset(v.getContext().getAssets(), file);
        }
        /**
         * A null view is skipped, but color must be set. size is read as sp, so the text follows
         * the user's font scale.
         */
        public void apply(TextView txtView) {
            if (txtView != null) {
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
                txtView.setTextColor(color.getColor());
                txtView.setTypeface(getTypeface(txtView));
                if (null!=dropShadow)
                    dropShadow.apply(txtView);
            }
        }
        public void apply(android.widget.Button button) {
            if (button != null) {
                // Loads the typeface the same way as getTypeface; dropShadow is optional here as
                // well.
                button.setTypeface(Typeface.createFromAsset(button.getContext().getAssets(), file));
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                button.setTextColor(color.getColor());
                if (null!=dropShadow)
                    dropShadow.apply(button);
            }
        }
    }

    /**
     * size is the blur radius, x and y are the offsets, and opacity is turned into the shadow
     * colour by ColorUtils.parseOpacity. The overload is chosen from the argument's declared type
     * at compile time, so a TextView passed as a plain View gets only the elevation change.
     */
    public class Dropshadow {
        public float size;
        public float x;
        public float y;
        public float opacity;
        public void apply(View view) {
            // On versions before API 21 this overload changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                view.setElevation(0);
        }
        public void apply(ViewGroup layoutWithShadowRound)
        {
            ShapeDrawable background = (ShapeDrawable) layoutWithShadowRound.getBackground();
        }
        public void apply(TextView txtView) {
            txtView.setShadowLayer(size, x, y, ColorUtils.parseOpacity(opacity));
        }
        public void apply(ShadowedImageView imageView) {
            imageView.setShadow(size, x, y, ColorUtils.parseOpacity(opacity));
        }
        public void apply(android.widget.Button button) {
            button.setShadowLayer(size, x, y, ColorUtils.parseOpacity(opacity));
        }
    }

    /**
     * When texture is true, the button's background is left to its own drawable and no colour is
     * set on it.
     */
    public class Button {
        public Color color;
        public Color imageColor;
        public Color highlightColor;
        public Font font;
        public Dropshadow dropShadow;
        public boolean texture;
        public void apply(ImageButton button) {
            // With imageColor set, the icon gets imageColor and the background gets color. Without
            // it, color tints the icon and the background becomes transparent, and only when
            // texture is false.
            if (null!=this.imageColor) {
                Drawable img = button.getDrawable();
                if (img!=null) {
                    // SRC_ATOP paints the colour only where the icon has pixels, so the icon keeps
                    // its shape.
                    img.setColorFilter(new PorterDuffColorFilter(this.imageColor.getColor(), PorterDuff.Mode.SRC_ATOP));
                    button.setImageDrawable(img);
                }
                if (!this.texture) {
                    button.setBackgroundColor(this.color.getColor());
                }
            }
            else {
                if (!this.texture) {
                    button.setColorFilter(this.color.getColor(), PorterDuff.Mode.SRC_ATOP);
                    button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }
            }
        }

        /**
         * dropShadow and highlightColor must be non-null; the touch listener swaps between
         * highlightColor and color.
         */
        public void apply(ShadowedImageView button) {
            dropShadow.apply(button);
            button.setColor(this.color.getColor());
            button.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    LogTab.d(TAG, "touch with "+event.getAction());
                    // A cancelled press also takes the colour back.
                    if (event.getAction()==MotionEvent.ACTION_DOWN)
                        button.setColor(highlightColor.getColor());
                    else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
                        button.setColor(color.getColor());
                    // Returning false leaves the event unconsumed, so click listeners on the view
                    // still fire.
                    return false;
                }
            });
        }

        public void apply(android.widget.Button button) {
            font.apply(button);
            // ColorStateList takes the first state set that matches, and the empty set matches
            // every state, so it must come last or the pressed colour never shows.
            int[][] states = new int[][] {
                // Pressed
                new int[] {android.R.attr.state_pressed},
                // Default not pressed
                new int[] {}
            };
            int[] colors = new int[] {
                // Pressed
                highlightColor.getColor(),
                // Default not pressed
                color.getColor()
            };
            if (!this.texture) {
                ColorStateList colorStateList = new ColorStateList(states, colors);
                ViewCompat.setBackgroundTintList(button, colorStateList);
                ViewCompat.setBackgroundTintMode(button, PorterDuff.Mode.SRC_ATOP);
            }
            // Index 0 is the left compound drawable; it is recoloured with the font colour so the
            // icon matches the label.
            Drawable img = button.getCompoundDrawables()[0];
            if (img!=null) {
                img.setColorFilter(new PorterDuffColorFilter(font.color.getColor(), PorterDuff.Mode.SRC_ATOP));
                button.setCompoundDrawables(img, null, null, null);
            }
        }
    }

    public class Statusbar {
        public String style;
        public String _comment;
    }

    public class Navbar extends Element {
        public boolean showLogo;
        /**
         * Each child is looked up by id and styled only if it exists. The slug goes straight to
         * Font.apply, which skips null. The back view is an android.widget.Button, so it gets the
         * pressed-state tint overload.
         */
        public void apply(View navbar, View contentWrapper) {
            this.font.apply((TextView)navbar.findViewById(R.id.slug));
            ImageButton btnMenu = (ImageButton) navbar.findViewById(R.id.menu);
            if (null!=btnMenu) {
                this.button.apply(btnMenu);
            }
            android.widget.Button backButton = (android.widget.Button) navbar.findViewById(R.id.back);
            if (null!=backButton) {
                this.button.apply(backButton);
            }
            ImageButton b_audio = (ImageButton) navbar.findViewById(R.id.audio_button);
            if (null!=b_audio) {
                this.button.apply(b_audio);
            }
            ImageButton b_share = (ImageButton) navbar.findViewById(R.id.share);
            if (null!=b_share) {
                this.button.apply(b_share);
            }
            TextView title = (TextView) navbar.findViewById(R.id.title);
            if (null!=title) {
                this.font.apply(title);
            }
            if (!this.tile) {
                navbar.setBackgroundColor(this.color.getColor());
            }
            if (null!=dropShadow) {
                // navbar is declared as View, so this runs Dropshadow.apply(View), which only sets
                // the elevation to zero.
                dropShadow.apply(navbar);
            }
        }
    }

    public class ComplexElement extends Element {
        public Grid Grid;
        public Font titleFont;
        public Font dateFont;
        public Font summaryFont;
        public Footer _Footer;
    }

    public class Grid {
        public Color color;
        public boolean tile;
        public boolean showLastIssue;

        public Issue Issue;
        public Header[] Header;

        public Footer _Footer;
    }

    public class Header {
        public String type;
        public String _comment;

        public boolean blurCover;
        public Color overlayColor;
        public boolean shouldPadForTranslucentNavbar;
        public int height;

        public Color color;
        public boolean tile;
        public Font infoFont;
        public Font issueTitleFont;
        public Font issueNameFont;
        public Dropshadow dropShadow;
        public Button button;
        public Font font;
        public ProgressBar progressBar;
    }

    public class Issue {
        public int height;
        public int width;
        public boolean statusAreaCompact;
        public int statusAreaHeight;
        public ProgressBar progressBar;
        public Dropshadow dropShadow;
        public Button button;
        public Font infoFont;
        public Font font;
        public int cellSpace;
    }

    public class Section {
        public int height;
        public Font font;
    }

    public class Footer {
        public int height;
        public Color color;
    }

    public class MenuElements extends Element {
        public Section Section;
        public Item Item;

        public void apply(ListView menu)
        {

        }
    }

    public class Navigation extends Element {

        /**
         * The layout must contain thumbs, botao_start and botao_end, and button must be set: none
         * of them is checked for null here.
         */
        public void apply(RelativeLayout nav) {
            if (this.tile) {
                nav.findViewById(R.id.thumbs).setBackgroundResource(R.drawable.background);
            }
            else {
                nav.findViewById(R.id.thumbs).setBackgroundColor(this.color.getColor());
            }
            ImageButton b_start = (ImageButton) nav.findViewById(R.id.botao_start);
            this.button.apply(b_start);
            ImageButton b_end = (ImageButton) nav.findViewById(R.id.botao_end);
            this.button.apply(b_end);
        }
    }

    public class ReaderElements {
        public Navigation Navigation;
        public Navbar Navbar;
    }

    public class ViewerElements extends Element
    {
        public ProgressBar progressBar;
    }

    public class Item {
        public Color divisor;
        public Font font;
        public int height;
        public Button button;
    }

    public class ProgressBar
    {
        public Color color;
        public Color progressColor;

        /**
         * LightingColorFilter multiplies each colour channel by the first argument and adds the
         * second. Multiplying by black zeroes every channel, so each pixel becomes the RGB of
         * progressColor while keeping its own alpha.
         */
        public void apply(android.widget.ProgressBar progressBar)
        {
            Drawable drawable = progressBar.getProgressDrawable();
            drawable.setColorFilter(new LightingColorFilter(android.graphics.Color.BLACK, this.progressColor.getColor()));
        }
    }

    private static TemplateDefinition instance = null;

    /**
     * Built lazily on first use. screenLayout masked by SCREENLAYOUT_SIZE_MASK gives the size
     * class: small, normal or undefined (0) load the phone file, while large and xlarge load
     * TemplateDefinitions.json.
     */
    public static TemplateDefinition instance() {
        if (null==instance) {
            int screenSize = MyApplication.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (screenSize<=Configuration.SCREENLAYOUT_SIZE_NORMAL)
                instance = FileUtils.getAssetsFromJson("TemplateDefinitionsPhone.json",TemplateDefinition.class);
            else
                instance = FileUtils.getAssetsFromJson("TemplateDefinitions.json",TemplateDefinition.class);
        }
        return instance;
    }
}
