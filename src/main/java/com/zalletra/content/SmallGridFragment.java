/*
 * Shows a header text above a grid of small content items, built and filled through the static
 * makeSmallGrid. That method adds a new fragment in a transaction with no container id, then
 * stores a setup block that onViewCreated runs once the views are bound. The block sets the
 * header, styles the grid, installs the adapter and click handler, and completes the returned Task
 * with the fragment's root view. The commit runs later, so callers must wait on the Task rather
 * than read the view at once. Clicking an item whose original is null reports a see-all request;
 * any other item reports its original.
 */
package com.zalletra.content;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;
import bolts.TaskCompletionSource;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renleren.common.utils.CompoundPlacement;
import com.renleren.common.utils.Image;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.common.Colorizer;

import java.util.ArrayList;

import static com.renleren.common.extensions.ScalarExtensions.dp;

public class SmallGridFragment extends Fragment {

    public static final int LAYOUT = R.layout.small_requests;

    /**
     * Side length of the header icon, 12dp converted to pixels once at class load.
     */
    private static final int SIDE = dp(12);

    @BindView(R.id.grid) GridView gridView;
    @BindView(com.xtourmaker.myfriends.R.id.header) TextView headerView;

    /**
     * Read once per instance; the same value tints both the header text and its icon.
     */
    private int color = BaseApp.getColor(Colorizer.ColorTypes.MAIN_TEXT);
    /**
     * Deferred setup that runs at the end of onViewCreated, after binding, so it may use gridView
     * and headerView.
     */
    Runnable setupBlock;

    @Nullable @Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(LAYOUT, container, false);
    }

    @Override public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        // Binding must come first: the header setters dereference headerView, which is null before
        // this runs.
        ButterKnife.bind(this, view);
        headerView.setTextColor(color);
        if (setupBlock != null) setupBlock.run();
    }

    public void setHeaderTitle(final CharSequence title) {
        headerView.setText(title);
    }

    public void setHeaderIcon(@DrawableRes int icon) {
        Image.icon(icon).square(SIDE).tint(color).placeOn(headerView, CompoundPlacement.LEFT);
    }

    public void setHeaderCentered() {
        // Assumes the header's parent is a LinearLayout; any other parent makes this cast throw.
        // Only the gravity in the existing params object is changed.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) headerView.getLayoutParams());
        layoutParams.gravity = Gravity.CENTER;
    }

    public Runnable getSetupBlock() {
        return setupBlock;
    }

    public void setSetupBlock(final Runnable setupBlock) {
        this.setupBlock = setupBlock;
    }

    public static <T> Task<View> makeSmallGrid(@NonNull FragmentActivity activity, @Nullable String headerText, boolean centered,
                                               @Nullable ArrayList<SmallContentAdapter.SmallContent<T>> contents, @NonNull SmallContentClickedListener<T> listener) {
        // Null contents give an already completed task with a null view, and no fragment is added.
        if (contents == null) return Task.forResult(null);

        final SmallGridFragment fragment = new SmallGridFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commit();

        final SmallContentAdapter<T> adapter = new SmallContentAdapter<>(activity, contents);

        final TaskCompletionSource<View> result = new TaskCompletionSource<>();

        fragment.setSetupBlock(() -> {
            if (centered) fragment.setHeaderCentered();

            fragment.setHeaderTitle(headerText);
            // The task completes here, before the grid below is configured; both happen within the
            // same block call.
            result.setResult(fragment.getView());

            final GridView grid = fragment.gridView;
            grid.setHorizontalSpacing(dp(4));
            grid.setVerticalSpacing(dp(4));
            grid.setPadding(dp(14), 0, dp(14), 0);
            grid.setAdapter(adapter);

            ((ViewGroup.MarginLayoutParams) grid.getLayoutParams()).bottomMargin = dp(10);

            grid.setOnItemClickListener((parent, view, position, id) -> {
                final SmallContentAdapter.SmallContent<T> item = adapter.getItem(position);

                //noinspection unchecked
                final T original = item.getOriginal();
                // A null original marks the see-all entry.
                if (original == null) listener.onSeeAllClicked();
                else listener.onContentClicked(original);
            });

        });

        return result.getTask();
    }

    public interface SmallContentClickedListener<T> {
        void onContentClicked(T content);

        void onSeeAllClicked();
    }

}
