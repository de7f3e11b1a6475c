package com.calnonex.component.base.component.res.news;

/**
 * A category of remote resources.
 */
public class Category {
}
