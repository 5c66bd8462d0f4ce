/*
 * Shows a modal's web content as a centred popup over a translucent backdrop, with a close button
 * and animations on opening and closing. onCreate reads the modal and an orientation flag from the
 * intent extras, locks the orientation and gets the web view size from LorveraInformationGetter.
 * It then builds the layout in a fixed order: backdrop, web view container, close button. The web
 * view and its two clients are taken from static fields of LorveraPopupWebViewMaker, and the web
 * view client is given this activity. Exits go through close(); back presses first unwind custom
 * views and web history, and onDestroy releases the web view and bitmap.
 */
package com.lorvera.sdk.core.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.core.view.LorveraPopupWebChromeClient;
import com.lorvera.sdk.core.view.LorveraPopupWebView;
import com.lorvera.sdk.core.view.LorveraPopupWebViewClient;
import com.lorvera.sdk.core.view.util.LorveraPopupWebViewMaker;
import com.lorvera.sdk.utilities.LorveraInformationGetter;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;

public class LorveraPopupActivity extends LorveraActivity {

	/**
	 * Modal taken from the intent extras; a non-null html makes the information getter run with
	 * forceOnline set.
	 */
	private LorveraModal modal;
	private LorveraInformationGetter informationGetter;

	private FrameLayout mainLayout;
	private FrameLayout webViewLayout;
	private LorveraPopupWebView webView;
	private LorveraPopupWebViewClient webViewClient;
	private LorveraPopupWebChromeClient webChromeClient;
	private FrameLayout.LayoutParams webViewParams;	
	private ImageButton closeButton;
	private Bitmap closeButtonBitmap;
	private FrameLayout.LayoutParams containerParams;
	/**
	 * Orientation requested through the extras; false means portrait.
	 */
	private boolean landscape = false;
	/**
	 * True when the screen was not in the requested orientation at creation; while it is set,
	 * onPause does not finish the popup.
	 */
	private boolean orientationForced = false;
	private int reserved = 0;
	private boolean stopped = false;

	/**
	 * Pixel height of the system status bar, or 0 when the platform dimension is missing;
	 * subtracted from the screen height when the web view is fitted in landscape.
	 */
	private int statusBarHeight;
	private int webViewWidth = 0;
	private int webViewHeight = 0;

	/**
	 * Makes close() ignore further calls while the exit animation runs; cleared when the animation
	 * ends.
	 */
	private boolean closing = false;
	/**
	 * Makes sure finishPopup() runs at most once, however many exit animations end.
	 */
	private boolean finishRequested = false;
	
	/**
	 * Static, so shared by every instance: set to true on each touch-down on the web view, and
	 * nothing in this class sets it back to false.
	 */
	public static boolean backgroundWebViewClicked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LorveraLogController.debug("[LorveraPopupActivity] onCreate()");
		
		// When the utility reports the banner as disabled, the activity finishes before it reads
		// any extras or builds any views.
		if (!LorveraUtil.enableLorveraBanner()) {
		    LorveraLogController.debug("[LorveraPopupActivity] onCreate(): Disable show lorvera popup on Android 3.x");
		    finishPopup();
		    return;
		}
		
		Bundle bundle = getIntent().getExtras();
		// The modal arrives serialized in the extras under this key; if no landscape flag is
		// given, it defaults to false, which means portrait.
		modal = (LorveraModal) bundle.get("lorvera_popup_lorvera_bean_key");
		landscape = bundle.getBoolean("lorvera_popup_landscape", false);

		statusBarHeight = getStatusBarHeight();
		
		// If the screen is not already in the wanted orientation, a change is requested and
		// orientationForced records it. For example, a landscape popup opened on a portrait screen
		// sets the flag, which stops onPause from finishing the popup.
		if (landscape) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				orientationForced = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				orientationForced = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// The screen already matches, so the same orientation is requested anyway, which keeps it
		// locked while the popup is shown.
		if (!orientationForced) {
			LorveraLogController.debug("[LorveraPopupActivity] forceLandscape = ["
					+ (landscape ? "true" : "false") + "]");
			LorveraLogController.debug("[LorveraPopupActivity] onCreate(): lorveraModal = ["
					+ (modal == null ? "null" : modal.id) + "]");
			if (landscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		boolean forceOnline = modal.html != null;

		// The getter supplies the web view size; it is cached in webViewWidth and webViewHeight
		// for the layout params built in setupWebViewLayout.
		informationGetter = new LorveraInformationGetter(this, landscape,
		        forceOnline);

		webViewWidth = informationGetter.getWebViewWidth();
		webViewHeight = informationGetter.getWebViewHeight();

		getInformationFromMetaData();
		
		// Order matters. The backdrop must exist before the container is added to it and before
		// close() can animate it. The close button is added last, so the FrameLayout draws it
		// above the web view.
		setupMainLayout();
		setupWebViewLayout();
		setupCloseButton();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int screenWidth = LorveraUtil.getScreenWidth(this);
		int screenHeight = LorveraUtil.getScreenHeight(this);
		// Orientation is judged by comparing the current screen width and height, not from
		// newConfig.orientation.
		if (screenWidth > screenHeight) { //landscape
			// The cached size is refreshed from the getter, but the new params below come from the
			// existing params, not from these values.
			webViewWidth = informationGetter.getWebViewWidth();
			webViewHeight = informationGetter.getWebViewHeight();
			
			// Keeps the current aspect ratio and fills the height below the status bar. For
			// example, params of 600x900, a screen height of 1080 and a status bar of 60 give a
			// height of 1020 and a width of 600/900*1020 = 680.
			int layoutWidth = (int) ((float) webViewParams.width / webViewParams.height * (screenHeight - statusBarHeight));
			int layoutHeight = screenHeight - statusBarHeight; 
			webViewParams.width = layoutWidth;
			webViewParams.height = layoutHeight;
			webView.setLayoutParams(webViewParams);
		} else {
			// Converts the new configuration's dp size to pixels (density 2.0 and 360 dp give 720
			// px). The getter recomputes the web view size from these, and that size is applied
			// directly.
			int deviceWidth = (int) (getResources().getDisplayMetrics().density * newConfig.screenWidthDp);
			int deviceHeight = (int) (getResources().getDisplayMetrics().density * newConfig.screenHeightDp);		
			informationGetter.calcWebView(deviceWidth, deviceHeight);
			webViewWidth = informationGetter.getWebViewWidth();
			webViewHeight = informationGetter.getWebViewHeight();
			
			webViewParams.width = webViewWidth;
			webViewParams.height = webViewHeight;
			webView.setLayoutParams(webViewParams);
		}
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
	 * is absent, and the result is then 0 pixels.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		
		// try get height from APIs
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);

		return statusBarHeight;
	}
	
	/**
	 * Creates the full-screen backdrop, makes it the content view and plays a 200 ms entrance: a
	 * fade from 40% to full opacity while scaling up from half size about the centre. The layout
	 * is hidden while the animation is attached and shown right after; fillAfter keeps the final
	 * frame.
	 */
	private void setupMainLayout() {
		mainLayout = new FrameLayout(this);
		// ARGB colour with alpha below full, so the backdrop is partly see-through, while the
		// container below is fully opaque.
		mainLayout.setBackgroundColor(0xe6ffffff);
		mainLayout.setVisibility(View.INVISIBLE);
		
		setContentView(mainLayout);
		
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);
		animationSet.addAnimation(alphaAnimation);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200);
		scaleAnimation.setFillAfter(true);
		animationSet.addAnimation(scaleAnimation);
		
		mainLayout.startAnimation(animationSet);
		mainLayout.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("NewApi")
	private void setupWebViewLayout() {
		// An existing container is reused rather than recreated.
		if(webViewLayout==null)webViewLayout = new FrameLayout(this);
		webViewLayout.setBackgroundColor(0xffffffff);
		
		containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		containerParams.gravity = Gravity.CENTER;
		
		// The web view and its clients come from static fields of LorveraPopupWebViewMaker that are
		// set before this activity starts. They are only fetched while no web view is held yet.
		if(null==webView){
			webView = LorveraPopupWebViewMaker.lorveraPopupWebView;
			webViewClient = LorveraPopupWebViewMaker.lorveraPopupWebViewClient;
			webChromeClient = LorveraPopupWebViewMaker.lorveraPopupWebChromeClient;
		}
		
		// If the maker has not supplied all three objects, the popup starts closing, and the empty
		// container is still added to the backdrop below.
		if (webView == null || webViewClient == null || webChromeClient == null) {
			close();
		} else {
			
			// Each touch-down sets the static flag and gives the web view focus if it lacks it;
			// returning false lets the web view still handle the touch itself.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
					    backgroundWebViewClicked = true;
						if (!v.isFocused()) {
							v.requestFocus();
						}
					}
					default:
						break;
					}
					return false;
				}
			});
			
			// Lets the client call back into this activity; onDestroy later calls didHidePopup on
			// the same client.
			webViewClient.setPopupActivity(this);
			
			// Sized from the getter's values and centred; onConfigurationChanged later edits these
			// same params in place.
			webViewParams = new FrameLayout.LayoutParams(webViewWidth, webViewHeight);
			webViewParams.gravity = Gravity.CENTER;
			webViewLayout.addView(webView, webViewParams);
			
			webView.requestFocus();
			
		}
		mainLayout.addView(webViewLayout, containerParams);
	}

	private void setupCloseButton() {		
		// The image is decoded from the embedded string only once per instance. If decoding yields
		// null, the button gets no image and no margins.
		if (closeButtonBitmap == null) {
			closeButtonBitmap = LorveraUtil.getBitmapFromBase64String("iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W27Qw4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=", 960);
		}
		closeButton = new ImageButton(this);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// Resource 0 removes the button's default background, so only the image shows.
		closeButton.setBackgroundResource(0);
		if (closeButtonBitmap != null)
			closeButton.setImageBitmap(closeButtonBitmap);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the container's top-right corner and inset by fractions of the image width;
        // for example, a 96-pixel-wide image gives a 24-pixel top margin and a 16-pixel right
        // margin.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        if (closeButtonBitmap != null)
			layoutParams.setMargins(0,            closeButtonBitmap.getWidth() / 4,
								    closeButtonBitmap.getWidth() / 6,
								    0);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
        // The button is attached only when the container exists.
        if (webViewLayout != null)
	        webViewLayout.addView(closeButton, layoutParams);
	}
	
	/**
	 * Plays a 200 ms exit animation on the backdrop, fading it out and shrinking it to half size
	 * about the centre, then finishes the activity. The closing flag makes repeat calls do nothing
	 * while the animation runs, and synchronized keeps the check and the set of that flag
	 * together.
	 */
	@Override
	protected synchronized void close() {
		if (!closing) {
			closing = true;
			
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(200);
			alphaAnimation.setFillAfter(true);
			animationSet.addAnimation(alphaAnimation);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(200);
			scaleAnimation.setFillAfter(true);
			animationSet.addAnimation(scaleAnimation);

			mainLayout.startAnimation(animationSet);
			// The listener is attached after startAnimation. onAnimationEnd finishes only the
			// first time, because finishRequested is never cleared, and then clears closing so a
			// later call can animate again.
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (!finishRequested) {
						finishRequested = true;
						LorveraLogController.debug("[LorveraPopupActivity] currentStartingMode == LorveraPopupActivity.START_POPUP_MODE_FROM_RESUME");
						finishPopup();
					}
					closing = false;
				}
			});

			mainLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Hides the close button while the web content shows a custom view;
	 * endHideElementsByCustomView shows it again.
	 */
	@Override
	public void startHideElementsByCustomView() {
		if (closeButton != null)
			closeButton.setVisibility(View.GONE);
	}

	@Override
	public void endHideElementsByCustomView() {
		if (closeButton != null)
			closeButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only key code 4, the Android back key, is acted on. When the container exists, the web
	 * content gets the first chance to use the press, and otherwise the popup closes at once.
	 * Every key returns false, so the event is reported as not consumed.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == 4) {
			if (webViewLayout != null) {
				if (backPressedAndNeedToClose()) {
					close();
				}
			} else {
				close();
			}
		}
        return false;
    }
	
	/**
	 * Decides what a back press does, in priority order. First it leaves a custom view shown by
	 * the chrome client, then it goes back one page in the web view's history, and only otherwise
	 * does it report that the popup should close. The first two cases post their work through
	 * runOnUiThread and return false, and a missing web view also means close.
	 */
	public boolean backPressedAndNeedToClose() {
		boolean needToClose = false;
		if (webView != null) {
			if (webChromeClient != null && webChromeClient.isInCustomView()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webChromeClient.onHideCustomView();
					}
				});
			} else {
				if (webView.canGoBack()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.goBack();
						}
					});
				} else {
					needToClose = true;
				}
			}
		} else {
			needToClose = true;
		}
		
		return needToClose;
	}
	
	@Override
	protected void onStop() {
		this.stopped = true;
		super.onStop();
		LorveraLogController.debug("[LorveraPopupActivity] onStop()");
	}
	
	/**
	 * A pause finishes the popup unless the orientation had to be forced at creation.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LorveraLogController.debug("[LorveraPopupActivity] onPause()");
		if(!orientationForced){
			finishPopup();
		}
	}
	
	/**
	 * Common exit used by the disabled check in onCreate, the end of the close animation and
	 * onPause.
	 */
	private void finishPopup() {
		finish();
	}
	
	/**
	 * Releases resources in order. It first tells the web view client the popup is hidden, then
	 * detaches every view, then clears and destroys the web view taken from the maker, and finally
	 * recycles the close bitmap. Any exception is swallowed, and super.onDestroy runs in finally,
	 * so the lifecycle call is always completed.
	 */
	@Override
	protected void onDestroy() {
		
		LorveraLogController.debug("[LorveraPopupActivity] onDestroy()");
		try{
			if(null!=webViewClient){
				LorveraLogController.debug("[LorveraPopupActivity] destroy web view client.");
				webViewClient.didHidePopup();
				webViewClient = null;
			}
			
			if(null!=mainLayout){
				LorveraLogController.debug("[LorveraPopupActivity] remove all views in main layout.");
				// Emptying both layouts detaches the web view from its parent before it is cleared
				// and destroyed below.
				mainLayout.removeAllViews();
			}
			
			if(null!=webViewLayout){
				LorveraLogController.debug("[LorveraPopupActivity] remove all views in webViewLayout.");
				webViewLayout.removeAllViews();
			}
			
			if(null!=webView){
				LorveraLogController.debug("[LorveraPopupActivity] remove all views in webview.");
				webView.removeAllViews();
				webView.clearHistory();
				webView.clearMatches();
				webView.clearCache(true);
				webView.clearFormData();
				webView.clearAnimation();
				webView.destroyDrawingCache();
				webView.freeMemory();
				webView.destroy();
				webView = null;
			}
			
			if(null!=closeButton){
				closeButton.destroyDrawingCache();
				closeButton = null;
			}
			
			// Recycling frees the bitmap's pixel memory; the field is set to null so the recycled
			// bitmap is not used again.
			if(null!=closeButtonBitmap){
				closeButtonBitmap.recycle();
				closeButtonBitmap = null;
			}
			
			if(null!=webViewClient){
				webViewClient = null;
			}
			
			if(null!=webChromeClient){
				webChromeClient = null;
			}
		}catch(Exception e){
			
		}finally{
			super.onDestroy();
		}
		
		
	}
	
}
