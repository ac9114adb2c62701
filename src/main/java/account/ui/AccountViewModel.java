/*
 * Holds the account screen's state across fragment recreation: the list of account items, LiveData
 * for the flag, subscription and draft values, and a repository that fills the first two.
 * loadAccountItems must be called before getAccountItems returns a list. refreshAll starts both
 * repository fetches, whose results arrive later through the LiveData.
 */
package account.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.obrerel.model.AccountItem;
import com.obrerel.model.bean.SubscribeObj;

import java.util.ArrayList;
import java.util.List;

import account.data.AccountDataSource;

public class AccountViewModel extends AndroidViewModel {

    private AccountRepository repository;
    /**
     * Null until loadAccountItems first runs; after that the same ArrayList is cleared and
     * refilled, so holders of the reference see the new contents.
     */
    private List<AccountItem> accountItems;
    private AccountDataSource dataSource;
    private final MutableLiveData<Boolean> flagLiveData = new MutableLiveData<>();
    private final MutableLiveData<SubscribeObj> subscribeLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> draftLiveData = new MutableLiveData<>();

    public AccountViewModel(Application application) {
        super(application);
        dataSource = new AccountDataSource(application);
        repository = new AccountRepository();
    }

    public List<AccountItem> getAccountItems() {
        return accountItems;
    }

    public AccountDataSource getDataSource() {
        return dataSource;
    }

    public MutableLiveData<Boolean> getDraftLiveData() {
        return draftLiveData;
    }

    public MutableLiveData<SubscribeObj> getSubscribeLiveData() {
        return subscribeLiveData;
    }

    /**
     * Always leaves exactly two items: a subscribe-type item with list item type 0, followed by a
     * normal-type item.
     */
    public void loadAccountItems() {
        if (accountItems == null) {
            accountItems = new ArrayList<>();
        }
        accountItems.clear();

        AccountItem subscriptionItem = new AccountItem();
        subscriptionItem.setBpAccountType(AccountItem.TYPE_SUBSCRIBE);
        subscriptionItem.setListItemType(0);
        accountItems.add(subscriptionItem);
        AccountItem cachedMusicItem = new AccountItem();
        cachedMusicItem.setBpAccountType(AccountItem.TYPE_NORMAL);
        accountItems.add(cachedMusicItem);

    }

    public MutableLiveData<Boolean> getFlagLiveData() {
        return flagLiveData;
    }

    /**
     * Both fetches run independently; fetchFlag may return without any request if the user is
     * logged out or a flag request is pending.
     */
    public void refreshAll() {
        fetchFlag();
        fetchSubscribe();
    }

    public void fetchFlag() {
        if (repository != null) {
            repository.fetchFlag(flagLiveData);
        }
    }

    public void fetchSubscribe() {
        if (repository != null) {
            repository.fetchSubscribe(subscribeLiveData);
        }
    }
}
