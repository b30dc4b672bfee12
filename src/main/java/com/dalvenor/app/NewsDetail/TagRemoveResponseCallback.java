package com.dalvenor.app.NewsDetail;

/** The reply of a tag removal from the editor, whose tag buttons are hidden by then. */
class TagRemoveResponseCallback extends AdminResponseCallback {
    TagRemoveResponseCallback(NewsDetailEditActivity activity) {
        super(activity, true);
    }
}
