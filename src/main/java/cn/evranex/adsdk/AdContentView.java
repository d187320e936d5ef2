/*
 * Builds the banner's content as a RelativeLayout. The constructor copies style settings from a
 * CaseeAdView and creates the AdClickOverlay, then setupView picks the main content by display
 * type: a web page, an icon with a title, a GIF, or a full image. Over that content it stacks a
 * logo, an optional label and a hidden download button. Child ids link the layout rules: the title
 * is RIGHT_OF id 1, and the vertical scroller sits BELOW 1 and ABOVE 3. In vertical mode,
 * RefreshHandler drives the title scroller through scrollStep. onSizeChanged repaints a gradient
 * background for each new size.
 */
package cn.evranex.adsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evranex.adsdk.gifview.GifView;

class AdContentView
  extends RelativeLayout
{
  private float textSize = 13.0F;
  private int textColor = -1;
  private boolean vertical = false;
  private boolean showLabel = true;
  /**
   * Field initializers run after the RelativeLayout constructor returns, so resources are
   * available here. Sizes in dp are multiplied by this value; for example, the 38 dp icon is 76 px
   * at density 2.
   */
  private float density = getResources().getDisplayMetrics().density;
  /**
   * setupView runs inside the constructor, before any onMeasure, so a web view built there gets
   * these defaults of 480 by 72. In horizontal mode, onMeasure overwrites both fields later.
   */
  int width = 480;
  int height = 72;
  private BitmapDrawable backgroundDrawable;
  private AdInfo adData;
  private Context context;
  AdClickOverlay clickHandler;
  static boolean sdkInitialized = false;
  static boolean adLoaded = false;
  private ImageView imageView;
  private RelativeLayout buttonBgLayout;
  private RelativeLayout buttonLayout;
  private TextView marqueeText;
  private View logoView;
  private GifView gifView;
  AdWebView webView;
  
  private BitmapDrawable createBackground(Rect rect, int col1, int col2)
  {
    return createBackgroundDrawable(rect, col1, col2, false);
  }
  
  /**
   * Returns null if creating or drawing the bitmap throws, for example on a zero-sized rect or
   * when memory runs out. The caller then sets a null background.
   */
  private BitmapDrawable createBackgroundDrawable(Rect rect, int c1, int c2, boolean flag)
  {
    BitmapDrawable bitmapdrawable = null;
    try
    {
      Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawGradientBackground(canvas, rect, c1, c2);
      bitmapdrawable = new BitmapDrawable(bitmap);
    }
    catch(Throwable throwable)
    {
    }
    return bitmapdrawable;
    
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if(gifView != null)
      gifView.release();
  }
  
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // Bitmap.createBitmap rejects a zero width or height, so the first layout pass at size 0 is
    // skipped. The value -1 is opaque white, which fills first before backgroundColor is painted
    // over it.
    if(w != 0 && h != 0)
    {
      backgroundDrawable = createBackground(new Rect(0, 0, w, h), -1, backgroundColor);
      setBackgroundDrawable(backgroundDrawable);
    }
  }
  
  /**
   * Order matters here. The content view with id 1 is added first so later RIGHT_OF/BELOW rules
   * can find it. Children draw in the order they are added, so the download button layers added
   * last sit on top. Type 10 shows a web page and type 0 shows an icon plus title. A GIF ad shows
   * the animation, and any other type shows a full image.
   */
  private void setupView()
  {
    if(adData == null)
      return;
    setClickable(true);
    setFocusable(true);
    setOnClickListener(clickHandler);
    if(adData.getDisplayType() == 10)
      addContentView(adData.getDisplayType(), adData.loadIcon());
    else if(adData.getDisplayType() == 0)
    {
      addContentView(adData.getDisplayType(), adData.loadIcon());
      addTitle();
    } else if(adData.isGif())
      addCustomView();
    else
      addContentView(adData.getDisplayType(), adData.loadIcon());
    addLogoView(adData.getDisplayType());
    addLabel();
    addDownloadButton();
  }
  
  /**
   * Adds two hidden layers: a full-size background with id 5 and a button with id 6. Both are
   * passed to the click overlay as its cancel and confirm layouts. In vertical mode the button
   * bitmap is rotated, and its box becomes 36 by 120 dp instead of 120 by 36.
   */
  private void addDownloadButton()
  {
    this.buttonBgLayout = new RelativeLayout(this.context);
     Bitmap bgbitmap = BitmapFactory.decodeStream(AdContentView.class.getResourceAsStream("download_button_bg_90.png"));
     buttonBgLayout.setBackgroundDrawable(new BitmapDrawable(bgbitmap));
    
    RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    this.buttonBgLayout.setId(5);
    this.buttonBgLayout.setLayoutParams(bgLayoutParams);
    
    this.buttonLayout = new RelativeLayout(this.context);

    Bitmap bitmap = BitmapFactory.decodeStream(AdContentView.class.getResourceAsStream("download_button_white.png"));
    RelativeLayout.LayoutParams params = null;
    if (this.vertical) {
      this.buttonLayout.setBackgroundDrawable(rotateBitmap(bitmap));
      params = new RelativeLayout.LayoutParams((int) (36.0F * this.density), (int) (120.0F * this
          .density));
    } else {
      this.buttonLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
      params = new RelativeLayout.LayoutParams((int) (120.0F * this.density), (int) (36.0F * this.density));
    }
    // The current time in milliseconds modulo 3 picks the position. For example, a time ending in
    // ...1234 gives 1234 % 3 = 1, which places the button at the right edge, or at the bottom edge
    // in vertical mode. The value 0 gives the left or top edge, and 2 centers it. The time is
    // positive, so the value stays in 0..2.
    int i = (int) (System.currentTimeMillis() % 3L);
    switch (i) {
      case 0: 
        if (this.vertical) {
          params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
          params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        break;
      case 1: 
        if (this.vertical) {
          params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
          params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        break;
      case 2: 
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        break;
      default: 
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
      }
    this.buttonLayout.setId(6);
    this.buttonLayout.setLayoutParams(params);
    this.buttonLayout.setVisibility(View.INVISIBLE);
    this.buttonBgLayout.setVisibility(View.INVISIBLE);
     addView(this.buttonBgLayout);
    addView(this.buttonLayout);
    this.clickHandler.setConfirmLayout(buttonLayout);
    this.clickHandler.setCancelLayout(buttonBgLayout);
  }
  
  private void addLabel()
  {
    // The label shows in test mode, or when the app id equals this fixed literal. It displays
    // adData.testStatus and gets a black background for every type except 0.
    if ((this.showLabel) || ("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".equals(CaseeAdView.getAppId()))) {
      this.labelText = new TextView(this.context);
      this.labelText.setGravity(Gravity.CENTER);
      this.labelText.setText(this.adData.testStatus);
      this.labelText.setId(4);
      if (this.adData.getDisplayType() != 0) {
        this.labelText.setBackgroundColor(Color.argb(255, 0, 0, 0));
      }
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      if (!this.vertical) {
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      } else {
        params.addRule(RelativeLayout.CENTER_VERTICAL);
      }
      this.labelText.setLayoutParams(params);
      this.labelText.setTextSize(10.0F);
      this.labelText.setTextColor(this.textColor);
      addView(this.labelText);
    }
  }
  
  /**
   * Places the recommend bitmap at the bottom-right corner. For type 1 it fades out over 7 s with
   * an accelerating curve. setFillAfter keeps it transparent once the animation ends.
   */
  private void addLogoView(int displayType)
  {
    this.logoView = createImageView(this.density);
    addView(this.logoView);
    if (displayType == 1) {
      AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
      fadeOut.setDuration(7000L);
      fadeOut.setFillAfter(true);
      fadeOut.setInterpolator(new AccelerateInterpolator());
      fadeOut.startNow();
      this.logoView.startAnimation(fadeOut);
    }
  }
  
  /**
   * When openGifStream returns null, it falls back to the same layout as type 0: the fallback icon
   * plus the title.
   */
  private void addCustomView()
  {
    this.gifView = this.adData.openGifStream(this.vertical);
    if (this.gifView == null) {
      addContentView(0, this.adData.getFallbackIcon());
      addTitle();
    }
    else {
      gifView.setId(1);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      addView(this.gifView, params);
    }
  }
  
  /**
   * Rotating by 270 degrees turns the image a quarter turn counterclockwise and swaps its width
   * and height, so a 120x36 bitmap becomes 36x120.
   */
  public Drawable rotateBitmap(Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Matrix mtx = new Matrix();
     mtx.postRotate(270.0F);
    Bitmap res = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    return new BitmapDrawable(res);
  }
  
  /**
   * Every text view gets clickHandler. A clickable child takes the touch itself, so without this a
   * tap on the text would not reach the parent's click listener.
   */
  private void addTitle()
  {
    if(vertical){
    // The appended space adds one more blank row at the end of the vertical column.
    addVerticalText(this.adData.getAdText() + " ");//广告文字
    this.scrollView.setSmoothScrollingEnabled(true);
    this.scrollView.setClickable(true);
    this.scrollView.setFocusable(true);
    this.scrollView.addStatesFromChildren();
    this.scrollView.setOnClickListener(this.clickHandler);
    addView(scrollView);
    // Starts the scroll loop. Its first REFRESH comes 100 ms later.
    scheduleScroll();
    }
    else{
    marqueeText = new MarqueeTextView(context);
    marqueeText.setText(this.adData.getAdText());
    marqueeText.setId(2);
    marqueeText.setTextSize(textSize);
    marqueeText.setTextColor(textColor);
    marqueeText.setTypeface(boldTypeface);
    marqueeText.setSingleLine(true);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Margins are in raw pixels. Text of 16 sp or larger gets a top margin of 4 px; smaller text
    // gets none.
    if (this.textSize < 16.0f)params.setMargins(5, 0, 5, 5);
	else params.setMargins(5, 4, 5, 5);
    
    params.addRule(RelativeLayout.RIGHT_OF, 1);
    marqueeText.setLayoutParams(params);
    marqueeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    // A repeat limit of -1 makes the marquee run forever.
    marqueeText.setMarqueeRepeatLimit(-1);
    marqueeText.setClickable(true);
    marqueeText.setFocusable(true);
    marqueeText.setOnClickListener(this.clickHandler);
    
    addView(marqueeText);
    }
  }

  private void scheduleScroll()
  {
    this.handler.sendEmptyMessageDelayed(REFRESH, 100L);
  }
  
  /**
   * Type 10 loads the ad's H5 URL in a web view with JavaScript enabled, and BannerWebViewClient
   * turns its links into ad clicks. For any other type an ImageView is used. A nonzero type fills
   * the parent, scaled with FIT_CENTER. Type 0 is a 38 dp square icon, placed at the left edge in
   * horizontal mode or centered at the top in vertical mode. The content always gets id 1.
   */
  private void addContentView(int type, Drawable drawable)
  {
    if (type == 10) {
      webView = new AdWebView(this.context, new AdSize(this.width, this.height));
      WebView.enablePlatformNotifications();
      
      WebSettings websettings = this.webView.getSettings();
      websettings.setSupportMultipleWindows(false);
      websettings.setJavaScriptEnabled(true);
      
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.webView.setId(1);
      this.webView.setLayoutParams(params);
      this.webView.setOnClickListener(this.clickHandler);
      try
      {
        this.webView.loadUrl(this.adData.getH5Url());
      }
      catch (Throwable e) {
          
        }
      this.webView.setWebViewClient(new BannerWebViewClient(this));
      addView(this.webView);
    }
    else
    {
    	this.imageView = new ImageView(this.context);
    	this.imageView.setImageDrawable(drawable);
      RelativeLayout.LayoutParams params;
      if (type != 0)
        {this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      }
      else {
        params = new RelativeLayout.LayoutParams((int) (38.0F * this.density), (int) (38.0F * this.density));
        if (this.vertical) {
          // The left and bottom margins scale with density, while the top margin stays at 5 raw
          // pixels.
          params.setMargins((int) (5.0F * this.density), 5, 0, (int) (5.0F * this.density));
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else{
        params.setMargins(1, 1, 0, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
      }
        }
    
      imageView.setId(1);
      imageView
          .setLayoutParams(params);
      addView(imageView);
      
    }
  }
  
  /**
   * Lays the text out as one TextView per character, stacked in a vertical LinearLayout inside a
   * ScrollView. The ScrollView takes id 2 and sits between id 1 and id 3.
   */
  private void addVerticalText(String s)
  {
    this.scrollView = new ScrollView(this.context);
    this.scrollView.setId(2);
    this.scrollView.setVerticalScrollBarEnabled(false);
    
    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    if (this.density < 1.0F) {
      scrollParams.setMargins(2, 0, 5, 5);
    } else {
      // This roughly centers the column within the 38 dp icon width. For example, textSize 13
      // gives a left margin of 5 + (38 - 13) / 2 = 5 + 12 = 17 px.
      scrollParams.setMargins(5 + (int) ((38.0F - this.textSize) / 2.0F), 0, 5, 5);
    }
    scrollParams.addRule(RelativeLayout.BELOW, 1);
    scrollParams.addRule(RelativeLayout.ABOVE, 3);
    this.scrollView.setLayoutParams(scrollParams);
    
    LinearLayout column = new LinearLayout(this.context);
    LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    column.setLayoutParams(columnParams);
    column.setOrientation(LinearLayout.VERTICAL);
    for (int i = 0; i < s.length(); i++)
    {
      TextView charText = new TextView(this.context);
      charText.setTextSize(this.textSize);
      charText.setTextColor(this.textColor);
      String str = String.valueOf(s.charAt(i));
      
      charText.setTypeface(boldTypeface);
      RelativeLayout.LayoutParams charParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      charParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      charParams.setMargins(0, 0, 0, 0);
      
      charText.setText(str);
      charText.setClickable(true);
      charText.setFocusable(true);
      charText.setOnClickListener(this.clickHandler);
      charText.setLayoutParams(charParams);
      column.addView(charText, i);
    }
    
    column.setClickable(true);
    column.setFocusable(true);
    column.setOnClickListener(this.clickHandler);
    this.scrollView.addView(column);
  }
  
  /**
   * Only the horizontal marquee picks up the new color right away. The per-character views of the
   * vertical title keep the color they were built with.
   */
  public void setTitleColor(int c)
  {
    this.textColor = c;
    if(marqueeText != null)
      marqueeText.setTextColor(textColor);
  }
  
  /**
   * The settings must be copied and clickHandler created before setupView runs, because setupView
   * reads those settings and attaches clickHandler as the listener.
   */
  public AdContentView(Context context, AdInfo adinfo, CaseeAdView adView)
  {
    super(context, null, 0);
    this.adData = adinfo;
    this.context = context;
    this.vertical = adView.isVertical();
    this.showLabel = CaseeAdView.isTesting();
    this.textColor = adView.getTextColor();
    this.backgroundColor = adView.getBackgroundColor();
    this.textSize = adView.getTextSize();
    this.clickHandler = new AdClickOverlay(context, adinfo, adView);
    setupView();
  }
  
  protected View createImageView(float density)
  {
    ImageView imageView = new ImageView(context);
    Bitmap bitmap = adData.loadRecommendBitmap(density);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageView.setImageBitmap(bitmap);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    imageView.setLayoutParams(params);
    return imageView;
  }
  
  /**
   * Only stored here. It reaches the screen the next time onSizeChanged repaints the background.
   */
  private int backgroundColor;
  private TextView labelText;
  /**
   * These are message codes for handler. REFRESH runs scrollStep, and ACTIVE is ignored by
   * RefreshHandler.
   */
  static final int REFRESH = 0;
  static final int ACTIVE = 1;
  static final Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
  static final Typeface normalTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
  /**
   * This is a Handler built with no Looper argument, so it binds to the Looper of the thread that
   * constructs this view.
   */
  private Handler handler = new RefreshHandler(this);
  /**
   * Starts as true so that the first step jumps to the top and counts as a pass.
   */
  private boolean atTop = true;
  /**
   * Counts how many times the scroller has been reset to the top. Once the count passes 2,
   * scrolling stops.
   */
  private int scrollAround = 0;
  private ScrollView scrollView;
  private int lastScrollY = 0;
  
  /**
   * Each REFRESH advances a small state machine. At the top, it jumps to y 0, waits 2 s and counts
   * a pass. Otherwise it scrolls 2 px every 100 ms. When scrollY matches the previous step while
   * nonzero, the bottom has been reached, so it marks atTop and waits 2 s. After three passes it
   * posts ACTIVE instead of REFRESH, and since RefreshHandler ignores ACTIVE, the loop ends.
   */
  final void scrollStep()
  {
    if (this.scrollView != null)
      {
        if (this.scrollAround > 2) {
          try {
            Thread.sleep(2000L);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
          handler.sendEmptyMessageDelayed(ACTIVE, 2000L);
        }
        else if (this.atTop) {
          handler.sendEmptyMessageDelayed(REFRESH, 2000L);
          scrollView.scrollTo(this.scrollView.getScrollX(), 0);
          this.atTop = false;
          this.scrollAround += 1;
        } else {
          this.scrollView.smoothScrollBy(0, 2);
          if ((this.lastScrollY == this.scrollView.getScrollY()) && (this.lastScrollY != 0)) {
            this.atTop = true;
            this.lastScrollY = this.scrollView.getScrollY();
            handler.sendEmptyMessageDelayed(REFRESH, 2000L);
          } else {
            this.lastScrollY = this.scrollView.getScrollY();
            handler.sendEmptyMessageDelayed(REFRESH, 100L);
          }
        }
      }
  }

  /**
   * The height is a fixed number of pixels chosen by density: 24 when density is below 1, 48 at
   * exactly 1, and 72 above 1. In vertical mode that number becomes the width, and the height
   * comes from the parent's measure.
   */
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int height;
    if(density<1.0f)
      height=24;
    else if(density==1.0f)
      height=48;
    else
      height=72;
    if(vertical)
      setMeasuredDimension(height, getMeasuredHeight());
    else {
      this.width = getMeasuredWidth();
      this.height = height;
      setMeasuredDimension(this.width, this.height);
    }

  }
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }
  
  /**
   * Fills the bounds with c1, then paints c2 over it: a gradient from
   * half-transparent c2 to c2 across the top half and solid c2 below.
   */
private static void drawGradientBackground(Canvas canvas, Rect bounds, int c1, int c2) {
    Paint c1Paint = new Paint();
    c1Paint.setColor(c1);
    c1Paint.setAntiAlias(true);
    canvas.drawRect(bounds, c1Paint);
    int c1Transparent = Color.argb(127, Color.red(c2), Color.green(c2),
        Color.blue(c2));
    int[] gradient = { c1Transparent, c2 };

    GradientDrawable gradientDrawable = new GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, gradient);
    // For bounds (0, 0, 480, 72), the limit is 36: rows 0 to 36 get the gradient and rows 36 to 72
    // get solid c2.
    int gradientHeightLimit = (int) (((double) bounds.height()) * .5)
        + bounds.top;
    gradientDrawable.setBounds(bounds.left, bounds.top, bounds.right,
        gradientHeightLimit);
    gradientDrawable.draw(canvas);
    Rect fillRect = new Rect(bounds.left, gradientHeightLimit, bounds.right,
        bounds.bottom);
    Paint c2Paint = new Paint();
    c2Paint.setColor(c2);
    canvas.drawRect(fillRect, c2Paint);
  }
  

  
}
