package android.fly.com.flytruckuser.mode;

import android.content.Context;

/** The articles read on this device; the message and fund lists hold one. */
public class ArticleRead {

    /**
     * Only the given context is kept here.
     */
    private final Context context;

    public ArticleRead(Context context) {
        this.context = context;
    }
}
