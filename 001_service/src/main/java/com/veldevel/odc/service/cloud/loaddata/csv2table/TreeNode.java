package com.veldevel.odc.service.cloud.loaddata.csv2table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A node of a dialect's type tree; children are narrower types. Nodes are equal only to
 * themselves.
 */
@Getter
@RequiredArgsConstructor
public class TreeNode {
    private final DataTypeWithPrecision.DataType type;
    /**
     * Children keep the order in which they were added.
     */
    private final List<TreeNode> childs = new ArrayList<>();

    /**
     * Nothing checks for duplicates, so the same child may be added twice.
     */
    public void addChild(TreeNode child) {
        childs.add(child);
    }

    /**
     * Adds the children in argument order.
     */
    public void addChilds(TreeNode... children) {
        childs.addAll(Arrays.asList(children));
    }
}
