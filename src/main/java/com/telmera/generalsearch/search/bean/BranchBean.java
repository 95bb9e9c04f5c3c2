/*
 * Holds either one Branch link result or a bare permission entry. The result constructor copies
 * the result's display fields into its own fields and also keeps the result itself. The
 * no-argument constructor sets none of these fields and marks the bean as the permission kind,
 * which isPermission reports. toString prints the copied fields.
 */
package com.telmera.generalsearch.search.bean;

import androidx.annotation.NonNull;

import io.branch.search.BranchLinkResult;

public class BranchBean extends SearchBaseBean {


    private static final int TYPE_RESULT = 0;
    private static final int TYPE_PERMISSION = 1;

    /**
     * Starts as the result kind; only the no-argument constructor switches it to the permission
     * kind.
     */
    private int type = TYPE_RESULT;
    private BranchLinkResult result;
    private String appName;
    private String appIconUrl;
    private String imageIconUrl;
    private String packageName;
    private String name;
    private String description;
    private String rankHint;
    private float score;


    /**
     * Permission entry: every string stays null and score stays zero, so the getters return only
     * those defaults.
     */
    public BranchBean() {
        this.type = TYPE_PERMISSION;
    }

    /**
     * Reads every field from result right away, so result must not be null; the copied values are
     * taken once, at construction.
     */
    public BranchBean(BranchLinkResult result, String packageName) {
        type = TYPE_RESULT;
        this.result = result;
        this.packageName = packageName;
        this.appName = result.getAppName();
        this.name = result.getName();
        this.appIconUrl = result.getAppIconUrl();
        this.imageIconUrl = result.getImageUrl();
        this.rankHint = result.getRankingHint();
        this.score = result.getScore();
        this.description = result.getDescription();
    }

    public BranchLinkResult getBranchLinkResult() {
        return result;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getName() {
        return name;
    }

    public String getDescription(){
        return description;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getImageIconUrl() {
        return imageIconUrl;
    }

    public String getRankHint() {
        return rankHint;
    }

    public float getScore() {
        return score;
    }

    public boolean isPermission() {
        return type == TYPE_PERMISSION;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BranchBean ");
        builder.append("packageName=");
        builder.append(packageName);
        builder.append(" appName=");
        builder.append(appName);
        builder.append(" name=");
        builder.append(name);
        builder.append(" description=");
        builder.append(description);
        builder.append(" score=");
        builder.append(score);
        return builder.toString();
    }
}
