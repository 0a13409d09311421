package com.veldevel.odc.service.cloud.loaddata.csv2table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of a dialect's type tree; children are narrower types. Nodes are equal only to
 * themselves.
 */
public class TreeNode {
    private final DataTypeWithPrecision.DataType type;
    private final List<TreeNode> childs = new ArrayList<>();

    public TreeNode(DataTypeWithPrecision.DataType type) {
        this.type = type;
    }

    public DataTypeWithPrecision.DataType getType() {
        return type;
    }

    public List<TreeNode> getChilds() {
        return childs;
    }

    public void addChild(TreeNode child) {
        childs.add(child);
    }

    public void addChilds(TreeNode... children) {
        childs.addAll(Arrays.asList(children));
    }
}
