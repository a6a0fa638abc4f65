package com.dranoto.sdk.notices;

import android.app.Activity;

import com.dranoto.sdk.network.vo.GetGameInformation;

class NoticeHandlerImpl extends NoticeHandler {

    /**
     * Held until replaced. Passing null clears it.
     */
    private GetGameInformation.Data.NoticeObject globalNotice2;

    private GetGameInformation.Data.NoticeObject gameNotice;

    NoticeHandlerImpl() {}

    @Override
    public void setGlobalNotice(GetGameInformation.Data.NoticeObject selected) {
        this.globalNotice2 = selected;
    }

    @Override
    public void setGameNotice(GetGameInformation.Data.NoticeObject selected) {
        this.gameNotice = selected;
    }

    @Override
    public boolean hasNotice() {
        return globalNotice2 != null || gameNotice != null;
    }

    /**
     * Starts NoticesActivity even when both notices are null, and always returns true. Check
     * hasNotice before calling.
     */
    @Override
    public boolean show(Activity activity) {
        NoticeInfo global = globalNotice2 != null ? new NoticeInfo(globalNotice2) : null;
        NoticeInfo game = gameNotice != null ? new NoticeInfo(gameNotice) : null;
        activity.startActivity(NoticesActivity.createIntent(activity, global, game));
        return true;
    }

}
