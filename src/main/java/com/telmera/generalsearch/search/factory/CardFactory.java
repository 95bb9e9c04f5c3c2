/*
 * Maps a numeric card type code to a new card of the matching subclass, creating one new instance
 * per call and caching nothing.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;

public class CardFactory {

	public AbstractCardItem createCardItem(Context context,int cardType) {
		AbstractCardItem item=null;
		switch (cardType) {
            // Codes are single bits, and each shown card returns the same value from getType, e.g.
            // BranchCardItem returns 64 and is built for case 64.
            case 2048:
                item = new AutoSuggestionCardItem(context);
                break;
            case 128:
                item = new FavoriteAppCardItem(context);
                break;
            case 4:
                item = new ContactCardItem(context);
                break;
            case 16:
                item = new FileCardItem(context);
                break;
            case 512:
                item = new WebCardItem(context);
                break;
            case 32:
                item = new SettingsCardItem(context);
                break;
            case 1024:
                item = new DefaultSuggestionCardItem(context);
                break;
            case 64:
                item = new BranchCardItem(context);
                break;
            case 8:
                item = new SmsCardItem(context);
                break;
            case 256:
                item = new FrequenctContactCardItem(context);
                break;
            case 2:
                item = new InstallAppCardItem(context);
                break;
            case 4096:
                item = new DividerCardItem(context);
                break;
            // Unknown codes, including 0 and combined bits such as 6, return null, so callers must
            // check the result before using it.
            default:
                break;
        }
		return item;
	}

}
