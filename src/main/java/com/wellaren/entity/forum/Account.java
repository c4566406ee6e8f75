package com.wellaren.entity.forum;

// The app's account on one forum module: the forum's config and the signed-in user, once loaded.
public final class Account {
    public final long moduleId;
    public final String url;
    public ForumConfig forumConfig;
    public User user;

    public Account(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isRestricted() {
        return user != null && user.restricted;
    }

    public boolean isGuestSearchEnabled() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean isMessagingEnabled() {
        return forumConfig != null && "1".equals(forumConfig.messagingEnabled);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
    }

    // The forum's flags, each "1" when on
    public static final class ForumConfig {
        public String signUpEnabled, peopleEnabled, guestSearchEnabled, messagingEnabled, conversationEnabled;
    }

    public static final class User {
        public long userId;
        public String userName, avatarUrl;
        public boolean restricted;
    }
}
