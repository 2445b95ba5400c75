package pl.torvavik.os.android.ads.cepheus;

import com.mopub.common.MoPubReward;

import pl.torvavik.os.android.ads.base.interfaces.IReward;

/**
 * A MoPub reward seen as the app's IReward. A wrapper around no reward grants nothing: amount 0,
 * no label.
 */
public class RewardWrapper<T extends MoPubReward> implements IReward {

    private final T _reward;

    public RewardWrapper(T reward) {
        _reward = reward;
    }

    public T getReward() {
        return _reward;
    }

    @Override
    public int getAmount() {
        return _reward != null ? _reward.getAmount() : 0;
    }

    @Override
    public String getLabel() {
        return _reward != null ? _reward.getLabel() : null;
    }
}
