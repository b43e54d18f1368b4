/*
 * Binds the route files layout: a FrameLayout root holding a floating action button, a
 * RecyclerView of files and a TextView for the empty case. inflate builds the tree and hands its
 * root to bind. bind resolves the three views in a fixed order and constructs the instance only
 * when all three are found. The binding sets no visibility or content on any view, so showing
 * either the list or the empty text is left to its caller.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentRouteFilesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddFile;

  @NonNull
  public final RecyclerView rvRouteFiles;

  /**
   * Bound alongside the list. Nothing in this class changes its visibility.
   */
  @NonNull
  public final TextView tvEmptyFiles;

  private FragmentRouteFilesBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton fabAddFile, @NonNull RecyclerView rvRouteFiles,
      @NonNull TextView tvEmptyFiles) {
    this.rootView = rootView;
    this.fabAddFile = fabAddFile;
    this.rvRouteFiles = rvRouteFiles;
    this.tvEmptyFiles = tvEmptyFiles;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so bind receives the FrameLayout root. When attachToParent
    // is true, the root is added afterwards, and the parent must not be null.
    View root = inflater.inflate(R.layout.fragment_route_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteFilesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of lookups decides which ID a failure reports. Example: with both rv_route_files
      // and tv_empty_files missing, the message names rv_route_files.
      id = R.id.fab_add_file;
      FloatingActionButton fabAddFile = ViewBindings.findChildViewById(rootView, id);
      if (fabAddFile == null) {
        break missingId;
      }

      id = R.id.rv_route_files;
      RecyclerView rvRouteFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvRouteFiles == null) {
        break missingId;
      }

      id = R.id.tv_empty_files;
      TextView tvEmptyFiles = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyFiles == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a FrameLayout.
      return new FragmentRouteFilesBinding((FrameLayout) rootView, fabAddFile, rvRouteFiles,
          tvEmptyFiles);
    }
    // getResourceName yields the package:type/entry form, for example
    // ru.caltarel.geotrail:id/fab_add_file.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
