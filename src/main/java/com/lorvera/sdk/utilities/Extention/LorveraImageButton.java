/*
 * Wraps a single ImageButton inside a RelativeLayout, sizing it in density-independent pixels and
 * pinning it to the center or one corner of the layout. Both constructors record the image, size
 * and placement, then call initButton. initButton decodes the base64 image through
 * LorveraMRAIDHelper, wraps it in a StateListDrawable, converts the size to pixels and adds the
 * button as the only child. updateImage and updateImagePosition later change the drawable or the
 * alignment of that same child, so they work only after construction has created it.
 */
package com.lorvera.sdk.utilities.Extention;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvera.sdk.utilities.Helper.LorveraMRAIDHelper;

public class LorveraImageButton extends RelativeLayout {

    /**
     * Kept for creating the inner button and for reading display metrics when the size is
     * converted to pixels.
     */
    private Context context;

    /**
     * Base64 image data; the shorter constructor leaves it null, and initButton then fills in the
     * built-in image before decoding.
     */
    private String imageString;
    /**
     * Size in dp, converted in initButton; because these are boxed Integers, a null value throws
     * NullPointerException when it is unboxed for the conversion.
     */
    private Integer width;
    private Integer height;
    /**
     * Placement read once in initButton; a null value throws NullPointerException at the switch
     * there.
     */
    private LorveraImageButtonPosition position;

    /**
     * The only child view; every later update acts on this same instance.
     */
    private ImageButton imageButton;

    /**
     * Builds the button with the built-in image, since imageString stays null.
     */
    public LorveraImageButton(Context context, Integer width, Integer height, LorveraImageButtonPosition position) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.position = position;
        initButton();
    }

    /**
     * Builds the button from caller-supplied base64 image data; passing null behaves like the
     * shorter constructor.
     */
    public LorveraImageButton(Context context, String imageString, Integer width, Integer height, LorveraImageButtonPosition position) {
        super(context);
        this.context = context;
        this.imageString = imageString;
        this.width = width;
        this.height = height;
        this.position = position;
        initButton();
    }

    /**
     * Replaces the shown image; a null drawable, or a call made while the button does not exist,
     * is ignored and the old image stays.
     */
    public void updateImage (Drawable mDrawable) {
        if (imageButton != null && mDrawable != null) {
            StateListDrawable states = new StateListDrawable();
            // Only a not-pressed entry is added, so no drawable matches while the button is in the
            // pressed state; this is the same layering initButton uses.
            states.addState(new int[]{-android.R.attr.state_pressed}, mDrawable);
            imageButton.setImageDrawable(states);
        }
    }

    /**
     * Rules from the earlier position are cleared first, so only the alignment of the new
     * position applies; for example, moving from TOP_LEFT to BOTTOM_RIGHT leaves only
     * ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT set.
     */
    public void updateImagePosition (LorveraImageButtonPosition mPosition) {
        // Reuses the params created in initButton, which are RelativeLayout params, so the cast
        // holds and the pixel size given at construction is kept.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageButton.getLayoutParams();
        for (int rule : new int[] {RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT}) {
            // Passing 0 as the subject clears a rule, and unlike removeRule this call is available
            // before API 17.
            layoutParams.addRule(rule, 0);
        }

        // Set the position
        switch (mPosition) {
            // Each case sets two verb rules, and the one-argument addRule marks a rule as true.
            // All five enum values are handled, so every position ends up with exactly one rule
            // pair.
            case LORVERA_IMAGE_BUTTON_POSITION_CENTER:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case LORVERA_IMAGE_BUTTON_POSITION_TOP_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }

        // Setting the params again makes the button request a new layout, so the changed rules
        // take effect.
        imageButton.setLayoutParams(layoutParams);
    }

    /**
     * Builds and attaches the inner button. It runs once from each constructor, after all fields
     * are set, because it reads every one of them.
     */
    private void initButton() {

        // Only null counts as missing; an empty string is passed on to the decoder as it is.
        if (imageString == null) {
            // Built-in image data used when no image was supplied.
            imageString = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W27Qw4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAibSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=";
        }

        imageButton = new ImageButton(context);
        // A transparent background hides the default button frame, so only the image shows.
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        Drawable icon = LorveraMRAIDHelper.getDrawableFromBase64(getResources(), imageString);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {-android.R.attr.state_pressed}, icon);
        imageButton.setImageDrawable(states);

        // FIT_XY stretches the image to the button's exact pixel size and ignores its aspect
        // ratio.
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setClickable(false);

        // Converts dp to pixels and truncates. For example, 30 dp at density 1.5 gives 45 px,
        // while 25 dp at 1.5 gives 37.5 and becomes 37.
        int widthPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
        int heightPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());

        // The button gets this fixed pixel size; the container's own size is not set here.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixel, heightPixel);

        // Set the position
        switch (position) {
            // Same mapping as in updateImagePosition; a change to one must be matched in the other
            // so that both place the button alike.
            case LORVERA_IMAGE_BUTTON_POSITION_CENTER:
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case LORVERA_IMAGE_BUTTON_POSITION_TOP_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }

        // Zero margins and padding keep the image flush with the aligned edges and filling its
        // whole box.
        layoutParams.setMargins(0, 0, 0, 0);
        imageButton.setPadding(0, 0, 0, 0);

        // Set Position
        imageButton.setLayoutParams(layoutParams);
        // Attached last, once its params are complete.
        addView(imageButton);
    }

    /**
     * Each value maps to a pair of RelativeLayout rules in initButton and updateImagePosition.
     * CENTER centers the button on both axes, and each of the others aligns it to two parent
     * edges.
     */
    public enum LorveraImageButtonPosition {
        LORVERA_IMAGE_BUTTON_POSITION_CENTER,
        LORVERA_IMAGE_BUTTON_POSITION_TOP_LEFT,
        LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT,
        LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_LEFT,
        LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_RIGHT
    }
}
