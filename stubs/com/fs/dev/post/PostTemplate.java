// Stands in for the framework class com.fs.dev.post.PostTemplate.
package com.fs.dev.post;

/**
 * Base of the posters of a posting run.
 */
public abstract class PostTemplate {
}
