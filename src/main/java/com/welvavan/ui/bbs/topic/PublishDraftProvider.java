/*
 * Exposes a publish-topic draft together with checks for whether it is valid, has changed and has
 * been saved.
 */
package com.welvavan.ui.bbs.topic;

import com.welvavan.data.topic.PublishTopicDraft;

/**
 * 发帖草稿接口
 */
public interface PublishDraftProvider {
  PublishTopicDraft getDraft();
  boolean isDraftValid();
  boolean isDraftChanged();
  boolean isDraftSaved();
}
