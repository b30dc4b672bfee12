package com.dalvenor.app.NewsDetail;

/** The reply of a tag removal from the tag screen, whose buttons are hidden by then. */
class RemoveTagCallback extends AdminResponseCallback {
    RemoveTagCallback(NewsDetailTagRemovationActivity activity) {
        super(activity, true);
    }
}
