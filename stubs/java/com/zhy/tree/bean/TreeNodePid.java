/*
 * Stand-in for the tree list library com.zhy.tree, which no registry serves:
 * marks the bean field that holds the 父节点id (read by TreeListViewAdapter through reflection).
 */
package com.zhy.tree.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodePid {
}
