/*
 * Binds the fragment_observation_point_page layout to typed fields: a FrameLayout root holding a
 * file RecyclerView, an empty-files text, a page text and a WebView. inflate creates the root and
 * passes it to bind, which checks the four ids in order. It constructs the binding only when all
 * are found and otherwise reports the first missing id.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentObservationPointPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvFileList;

  @NonNull
  public final TextView tvEmptyFiles;

  @NonNull
  public final TextView tvPageContent;

  /**
   * Typed as the platform WebView. The binding only holds it and applies no settings, so any
   * configuration or loaded content is up to the caller.
   */
  @NonNull
  public final WebView wvHtmlContent;

  private FragmentObservationPointPageBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rvFileList, @NonNull TextView tvEmptyFiles,
      @NonNull TextView tvPageContent, @NonNull WebView wvHtmlContent) {
    this.rootView = rootView;
    this.rvFileList = rvFileList;
    this.tvEmptyFiles = tvEmptyFiles;
    this.tvPageContent = tvPageContent;
    this.wvHtmlContent = wvHtmlContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentObservationPointPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentObservationPointPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_observation_point_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run rv_file_list, tv_empty_files, tv_page_content, then wv_html_content, and with
   * several missing the earliest in that sequence is reported. A view of the wrong class at one of
   * these ids throws ClassCastException at its assignment instead.
   */
  @NonNull
  public static FragmentObservationPointPageBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rv_file_list;
      RecyclerView rvFileList = ViewBindings.findChildViewById(rootView, id);
      if (rvFileList == null) {
        break missingId;
      }

      id = R.id.tv_empty_files;
      TextView tvEmptyFiles = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyFiles == null) {
        break missingId;
      }

      id = R.id.tv_page_content;
      TextView tvPageContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPageContent == null) {
        break missingId;
      }

      id = R.id.wv_html_content;
      WebView wvHtmlContent = ViewBindings.findChildViewById(rootView, id);
      if (wvHtmlContent == null) {
        break missingId;
      }

      // Casting the root last means a FrameLayout root is still required even when all four views
      // were found.
      return new FragmentObservationPointPageBinding((FrameLayout) rootView, rvFileList,
          tvEmptyFiles, tvPageContent, wvHtmlContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
