/*
 * Stand-in for the tree list library com.zhy.tree, which no registry serves:
 * marks the bean field that holds the 节点显示的名称 (read by TreeListViewAdapter through reflection).
 */
package com.zhy.tree.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeLabel {
}
