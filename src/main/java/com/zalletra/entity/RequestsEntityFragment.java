/*
 * Shows the current entity's requests as a two-column grid of image-and-title cells, and tapping a
 * cell either hands the underlying request to the host activity or opens a request form for it.
 * onViewCreated turns Entity.getEntity().getEntityRequests() into view models and gives that list
 * to RequestsAdapter, which recycles cell views through a holder kept in each view's tag. The
 * click handler maps grid positions back into the same model list, so the adapter and the handler
 * must share that list and its order. The activity listener is picked up in onAttach, before any
 * click can arrive.
 */
package com.zalletra.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CFArrayAdapter;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.UIL;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.zalletra.R;
import com.zalletra.requests.RequestFormActivity;
import com.zalletra.services.Entity;
import com.zalletra.services.RequestType;

import java.util.ArrayList;
import java.util.List;

public class RequestsEntityFragment extends BaseFragment {

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.i(TAG, "Loading Request Grid");
    return inflater.inflate(R.layout.fragment_requestsentity, container, false);
  }

  private ObservableGridView grid;
  private RequestListener     requestListener;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The listener is set only when the host activity implements RequestListener; otherwise it
    // stays null and clicks fall back to starting RequestFormActivity.
    if (activity instanceof RequestListener) {
      requestListener = (RequestListener) activity;
    }
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    grid = (ObservableGridView) view.findViewById(pt.beware.RouteCore.R.id.scrollview);

    ViewGroup fragmentRoot = (ViewGroup) view.findViewById(R.id.fragment_root);
    // Any header added here takes up grid positions ahead of the items, which the click handler
    // has to subtract.
    addHeaderToGridIfNeeded(grid, fragmentRoot);

    ArrayList<ViewModel<Entity.EntityRequest>> requestsModel = ViewModel.fromRequestTypesEntity(CFListUtils.emptyIfNull(Entity.getEntity().getEntityRequests()));
    RequestsAdapter<Entity.EntityRequest> adapter = new RequestsAdapter<>(getActivity(), requestsModel);

    int s = ScalarExtensions.dp(10);
    grid.setNumColumns(2);
    grid.setHorizontalSpacing(s);
    grid.setVerticalSpacing(s);
    // With a header above, the top padding is dropped so the first row sits right under it; the
    // other sides get the same 10dp as the cell spacing.
    grid.setPadding(s, parentHasHeader() ? 0 : s, s, s);
    // Turning off clipping lets cells scroll through the padded area instead of being cut off at
    // its edge.
    grid.setClipToPadding(false);
    grid.setAdapter(adapter);
    grid.setOnItemClickListener((parent, view1, position, id) -> {
      // Grid positions include the header cells
      int subPosition = position - grid.getHeaderViewCount() * grid.getNumColumns();
      // requestsModel is the same list the adapter shows, so this index matches the tapped cell.
      Entity.EntityRequest item = requestsModel.get(subPosition).originalItem;

      Log.v("TYPE ID - " + item.toString());

      if (requestListener != null) {
        requestListener.request(item);
      } else {
        startActivity(RequestFormActivity.getIntent(getActivity(), item, true));
      }
    });
  }

  public interface RequestListener {
    void request(Entity.EntityRequest item);
  }

  static class ViewModel<T> {
    String title, image;
    T      originalItem;

    ViewModel(String title, String image, T originalItem) {
      this.title = title;
      this.image = image;
      this.originalItem = originalItem;
    }

    /**
     * Requests whose request type is null are logged and skipped, so the result can be shorter
     * than the input while keeping its order. Title and image come from the request type, and the
     * request itself is kept as originalItem.
     */
    static ArrayList<ViewModel<Entity.EntityRequest>> fromRequestTypesEntity(List<Entity.EntityRequest> entityRequests) {
      ArrayList<ViewModel<Entity.EntityRequest>> objects = new ArrayList<>();
      for (Entity.EntityRequest entityRequest : entityRequests) {
        RequestType requestType = entityRequest.getRequestType();
        if (requestType != null) {
          objects.add(new ViewModel<>(requestType.getName(), requestType.getImage(), entityRequest));
        } else {
          Log.d("No Form for Request " + entityRequest);
        }
      }
      return objects;
    }
  }

  class RequestsAdapter<T> extends CFArrayAdapter<ViewModel<T>> {
    RequestsAdapter(Context context, List<ViewModel<T>> objects) {
      super(context, objects);
    }

    @Nullable @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewGroup view;
      RequestHolder holder;
      // A new cell is inflated, wired to a holder and given a fixed 120dp height. A recycled cell
      // reuses the holder from its tag, so every convertView must have been created by this
      // branch.
      if (convertView == null) {
        view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.request_item, parent, false);

        RequestHolder h = new RequestHolder();

        h.imageView = (ImageView) view.findViewById(com.daimajia.easing.R.id.image);
        h.title = (TextView) view.findViewById(android.support.v4.R.id.title);
        h.title.setVisibility(View.VISIBLE);
        ViewExtensions.setFont(h.title, R.font.opensansregular);

        // The layout params are present because the view was inflated with the grid as its parent.
        view.getLayoutParams().height = ScalarExtensions.dp(120);

        view.setTag(h);
        holder = h;
      } else {
        view = (ViewGroup) convertView;
        holder = (RequestHolder) view.getTag();
      }

      //noinspection unchecked
      ViewModel<T> item = (ViewModel<T>) getItem(position);
      applyModel(holder, item);

      return view;
    }

    private void applyModel(RequestHolder holder, ViewModel<T> item) {
      // Visibility is set on both branches because a recycled holder may carry the state of a
      // previous item.
      if (StringUtils.isNotBlank(item.image)) {
        holder.imageView.setVisibility(View.VISIBLE);
        UIL.displayImage(item.image, holder.imageView);
      } else {
        // INVISIBLE rather than GONE keeps the image's space, so cells without an image keep the
        // same layout as cells with one.
        holder.imageView.setVisibility(View.INVISIBLE);
      }
      holder.title.setText(item.title);
    }

    class RequestHolder {
      ImageView imageView;
      TextView  title;
    }
  }
}
