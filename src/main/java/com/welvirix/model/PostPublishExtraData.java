/*
 * Serializable holder of the publishing choices for a video or image post: binding targets,
 * publish flag, category, event column id and cover image id.
 */
package com.welvirix.model;

import java.io.Serializable;

/**
 * 用于记录视频、图片帖子发帖时的一些配置信息（分类、活动等）
 */
public class PostPublishExtraData implements Serializable {

    private static final long serialVersionUID = -7902403521140917627L;

    public String[] bindingTo;
    public int isPublish;
    public int category;
    public String eventSpecialColumnId;
    public String coverImageId;
}
