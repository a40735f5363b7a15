/*
 * Overlay that shows a progress, success or failure notice, driven through the WebViewListener
 * callbacks. onRefresh and routeUrl show a spinner. onBack and onUrl show a success icon and hide
 * after 500 ms. onForward and onError show a failure icon and hide after 1000 ms. onReload hides
 * the overlay. A non-empty message argument is shown as the message text; otherwise a default
 * submitting, success or failure text is used.
 */
package net.branovio.ticket.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.branovio.ticket.R;

public class LoadingView extends RelativeLayout implements WebViewListener {
  @BindView(R.id.loading_progress) ProgressBar progressBar;
  @BindView(R.id.loading_notice) ImageView imageView;
  @BindView(R.id.loading_text) TextView textView;

  private OnClickListener clickListener;
  // Posts the delayed hides, so a new spinner can drop one still pending.
  private final Handler handler = new Handler();

  public LoadingView(Context context) {
    super(context);
    init(context);
  }

  public LoadingView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  /**
   * Inflates the layout into this view before binding, because bind looks up the inflated
   * children. The view starts hidden.
   */
  private void init(Context context) {
    View.inflate(context, R.layout.fragment_loading, this);
    setVisibility(GONE);
    // Set once through super, so the view is always clickable and swallows taps on whatever lies
    // below while shown. Outside listeners only replace the forwarding target.
    super.setOnClickListener(v -> {if (clickListener != null) clickListener.onClick(v);});
    ButterKnife.bind(this);
  }

  /**
   * Passing null only stops forwarding; the view stays clickable.
   */
  @Override public void setOnClickListener(OnClickListener l) {
    clickListener = l;
  }

  @Override public void onRefresh() {
    routeUrl(null);
  }

  @Override public void routeUrl(String message) {
    handler.removeCallbacksAndMessages(null);
    progressBar.setVisibility(VISIBLE);
    imageView.setVisibility(GONE);
    if (message != null && message.length() > 0) {
      textView.setText(message);
    } else {
      textView.setText("提交中");
    }
    setVisibility(VISIBLE);
  }

  @Override public void onBack() {
    onUrl(null);
  }

  @Override public void onUrl(String message) {
    progressBar.setVisibility(GONE);
    imageView.setVisibility(VISIBLE);
    imageView.setImageResource(R.mipmap.ic_notice_right);
    if (message != null && message.length() > 0) {
      textView.setText(message);
    } else {
      textView.setText("提交成功");
    }
    setVisibility(VISIBLE);
    // The handler uses the looper of the thread that built the view, so these callbacks are
    // expected on the UI thread.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        onReload();
      }
    }, 500);
  }

  @Override public void onForward() {
    onError(null);
  }

  @Override public void onError(String message) {
    progressBar.setVisibility(GONE);
    imageView.setVisibility(VISIBLE);
    imageView.setImageResource(R.mipmap.ic_notice_wrong);
    if (message != null && message.length() > 0) {
      textView.setText(message);
    } else {
      textView.setText("提交失败");
    }
    setVisibility(VISIBLE);
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        onReload();
      }
    }, 1000);
  }

  @Override public void onReload() {
    setVisibility(GONE);
  }
}
