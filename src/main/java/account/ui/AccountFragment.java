/*
 * Builds the account screen: it inflates one root view and reuses it whenever the fragment's view
 * is recreated, and shows the account item list from AccountViewModel through BPAccountAdapter. It
 * fades the login header as the app bar collapses and recolours the header for the current skin.
 * LiveEventBus events about login, logout, subscription, avatar, name and drafts refresh the
 * header view, the adapter and the view model. onAttach must run before onCreateView, because the
 * cast activity is used to build the view model and the adapter.
 */
package account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.TrackedFragment;
import app.ui.spacing.SpacingItemDecoration;
import com.obrerel.ui.account.BPAccountActivity;
import com.obrerel.ui.account.view.AccountLoginView;
import com.obrerel.ui.home.adapter.BPAccountAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.google.android.material.appbar.AppBarLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;
import skin.SkinManager;

@SuppressLint("NotifyDataSetChanged")
public class AccountFragment extends TrackedFragment{
    private View rootView;
    private RecyclerView recyclerView;
    private BPAccountAdapter adapter;
    private AccountViewModel viewModel;
    private BPAccountActivity activity;
    private Toolbar toolbar;
    private AccountLoginView loginView;
    private AppBarLayout appBarLayout;
    private ImageView headerImage;
    private float scrollFraction;
    private AppBarLayout.OnOffsetChangedListener offsetListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BPAccountActivity; the stored reference
        // scopes the view model and is passed to the adapter.
        this.activity = (BPAccountActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view survives view destruction, so initViews and the event observers are
        // set up only once. On later calls the old view is detached from its previous parent,
        // because a view with a parent cannot be added to the new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_home, container, false);
            initViews(rootView);
        }else{
            ViewGroup parent;
            if ((parent = (ViewGroup) rootView.getParent()) != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayout);
        // viewModel and its list must already exist here; initViews calls observeViewModel before
        // this, otherwise a null list would be passed.
        adapter = new BPAccountAdapter(activity, viewModel.getAccountItems());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0f, 0f, 0f, 0f));
    }

    private void setupToolbar(View root) {
        // Initialize toolbar.
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        appBarLayout = root.findViewById(R.id.app_bar_layout);
        loginView = root.findViewById(R.id.account_top_layout);
        // The listener is kept in a field so onDestroy can remove this exact instance.
        offsetListener = (changedLayout, verticalOffset) -> {
            onOffsetChanged(changedLayout, verticalOffset);
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        loginView.refreshByLoginType(0);
    }

    private void updateHeaderColors() {
        if (headerImage == null) {
            return;
        }
        // Skin theme types 2 and 3 use a fixed colour resource, and every other type uses
        // SkinAttribute.imgColor2 as the gradient's base colour.
        if (
            SkinManager.getInstance().getThemeType() == 3 ||
            SkinManager.getInstance().getThemeType() == 2) {
            applyHeaderGradient(headerImage.getResources().getColor(R.color.color_26ffffff));
        } else {
            applyHeaderGradient(SkinAttribute.imgColor2);
        }
    }

    private void initViews(View rootView){
        recyclerView = rootView.findViewById(R.id.recycler_view);
        headerImage = rootView.findViewById(R.id.account_top_img);
        // Order matters: the view model and its items must exist before the adapter is built, and
        // the toolbar lookups must happen before the header is coloured.
        observeViewModel();
        setupRecyclerView();
        setupToolbar(rootView);
        updateHeaderColors();
    }


    private void observeViewModel(){
        // Scoping to the activity means the fragment shares one AccountViewModel with anything
        // else in that activity, and it survives fragment recreation.
        viewModel = new ViewModelProvider(activity,
                new ViewModelProvider.AndroidViewModelFactory(activity.getApplication())).get(AccountViewModel.class);
        viewModel.loadAccountItems();
        // Each observer is bound to this fragment as lifecycle owner, so events are delivered only
        // while the fragment's lifecycle allows it.
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class).observe(this, (o) -> {
            onLoginSuccess(o);
        });
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class).observe(this, (o) -> {
            onLogout(o);
        });


        LiveEventBus.get("sub_status_change", Integer.class).observe(this, (o) -> {
            onSubStatusChanged(o);
        });

        LiveEventBus.get("notification_change_user_header", String.class).observe(this, (o) -> {
            onHeaderChanged(o);
        });

        LiveEventBus.get("notification_change_user_name", String.class).observe(this, (o) -> {
            onNameChanged(o);
        });

        LiveEventBus.get("buzz_draft_size_changed", Boolean.class).observe(this, (o) -> {
            onDraftSizeChanged(o);
        });
    }

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    private void onOffsetChanged(
            AppBarLayout appBarLayout,
            int verticalOffset) {
        // Offsets more than twice the app bar height are ignored.
        if (verticalOffset > appBarLayout.getHeight() * 2) {
            return;
        }

        // heightDiff is negative when the toolbar is shorter than the app bar, and collapse
        // offsets are negative, so the ratio comes out positive; for example, toolbar 150 and app
        // bar 450 give -300, and an offset of -150 gives fraction 0.5 and header alpha 0.5.
        int heightDiff = toolbar.getHeight() - appBarLayout.getHeight();

        this.scrollFraction = Math.min(1f, ((float) verticalOffset) / heightDiff);
        loginView.setAlpha(1 - scrollFraction);
        new StringBuilder().append(verticalOffset).append("");
    }

    private void onLoginSuccess(String data){
        reloadAccountList();
    }

    private void onLogout(String object){
        loginView.refreshByLoginType(0);
        if (adapter != null) {
            adapter.refreshSubscribe();
        }
        // After logout the draft flag is forced to false.
        viewModel.getDraftLiveData().setValue(false);
    }

    private void onSubStatusChanged(Integer status) {
        // A non-zero status calls refreshNoLoginState(1); zero calls refreshByLoginType(1).
        if (status != 0) {
            loginView.refreshNoLoginState(1);
        } else {
            loginView.refreshByLoginType(1);
        }
        if (adapter != null) {
            adapter.refreshSubscribe();
        }
    }

    private void onHeaderChanged(String data){
        loginView.refreshDefaultState();
        if (adapter != null) {
            adapter.refreshSubscribe();
        }
    }


    private void onNameChanged(String data){
        loginView.refreshDefaultStateAlt();
        if (adapter != null) {
            adapter.refreshSubscribe();
        }
    }


    /**
     * The event says whether the drafts are empty, and draftLiveData stores the inverse; a null
     * payload is ignored.
     */
    private void onDraftSizeChanged(Boolean isNullDraft){
        if (isNullDraft != null) {
            viewModel.getDraftLiveData().setValue(!isNullDraft);
        }
    }

    /**
     * Resets the header, rebuilds the same list in place so the adapter's data reflects it,
     * redraws the list, then starts the flag and subscription network refreshes.
     */
    private void reloadAccountList() {
        loginView.refreshByLoginType(0);
        if (adapter != null) {
            adapter.refreshSubscribe();
        }
        viewModel.getAccountItems().clear();
        viewModel.loadAccountItems();
        if (recyclerView != null) {
            BPAccountAdapter adapter =
                    (BPAccountAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        this.viewModel.refreshAll();
    }

    private void applyHeaderGradient(int color) {
        try {
            // The header gradient runs from the full colour to that colour at 40% alpha, then to
            // transparent.
            int alpha40Color = AppUtils2.applyAlpha(0.40f, color);
            if (activity != null) {
                // Any exception, such as this drawable not being a GradientDrawable, is swallowed
                // and the header is left as it was.
                GradientDrawable bgDrawable =
                        (GradientDrawable)
                                activity.getResources().getDrawable(R.drawable.account_head_bg);
                int[] colors =
                        new int[]{
                                color, alpha40Color, activity.getResources().getColor(R.color.transparent)
                        };
                bgDrawable.setColors(colors);
                SkinManager.getInstance().setBackgroundDrawable(headerImage, bgDrawable);
            }
        } catch (Exception e) {
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the offset listener kept by setupToolbar so the retained app bar no longer
        // calls into this fragment.
        super.onDestroy();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }

    }

    @Override
    public void onResumeTrack() {
        // Redraws the list and reapplies the header colours on each tracked resume, so skin
        // changes made elsewhere show up.
        super.onResumeTrack();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateHeaderColors();
    }
}
