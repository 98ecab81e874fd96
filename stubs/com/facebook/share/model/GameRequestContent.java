/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): what a game request says and to whom it goes.
 */
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters { APP_USERS, APP_NON_USERS }

    private final Builder mBuilder;

    /**
     * The content keeps its builder rather than a copy of its values, so setters called after
     * build change content already built, unlike the SDK, whose build copies them.
     */
    private GameRequestContent(Builder builder) {
        mBuilder = builder;
    }

    public String getTitle() {
        return mBuilder.mTitle;
    }

    public String getMessage() {
        return mBuilder.mMessage;
    }

    public String getData() {
        return mBuilder.mData;
    }

    public String getTo() {
        return mBuilder.mTo;
    }

    public Filters getFilters() {
        return mBuilder.mFilters;
    }

    public static class Builder {
        private String mTitle;
        private String mMessage;
        private String mData;
        private String mTo;
        private Filters mFilters;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setData(String data) {
            mData = data;
            return this;
        }

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public Builder setFilters(Filters filters) {
            mFilters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
