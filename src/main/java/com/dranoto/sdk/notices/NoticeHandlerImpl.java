/*
 * Keeps the latest global notice and game notice in two fields, each replaced by its own setter.
 * show turns them into the two Intent extras that NoticesActivity reads.
 */
package com.dranoto.sdk.notices;

import android.app.Activity;

import com.dranoto.sdk.network.vo.GetGameInformation;

class NoticeHandlerImpl extends NoticeHandler {

    private GetGameInformation.Data.NoticeObject globalNotice;

    private GetGameInformation.Data.NoticeObject gameNotice;

    NoticeHandlerImpl() {}

    @Override
    public void setGlobalNotice(GetGameInformation.Data.NoticeObject notice) {
        this.globalNotice = notice;
    }

    @Override
    public void setGameNotice(GetGameInformation.Data.NoticeObject notice) {
        this.gameNotice = notice;
    }

    @Override
    public boolean hasNotice() {
        return globalNotice != null || gameNotice != null;
    }

    @Override
    public boolean show(Activity activity) {
        // A missing notice becomes a null extra, and the activity skips null slots.
        NoticeInfo global = globalNotice != null ? new NoticeInfo(globalNotice) : null;
        NoticeInfo game = gameNotice != null ? new NoticeInfo(gameNotice) : null;
        // Returns true as soon as the activity is started, before the user has seen any notice.
        activity.startActivity(NoticesActivity.createIntent(activity, global, game));
        return true;
    }

}
