package com.veldevel.odc.common.jpa;

import org.springframework.data.jpa.domain.Specification;

/**
 * Builds JPA specifications on single entity attributes.
 */
public class SpecificationUtil {

    /**
     * Matches entities whose attribute equals the value.
     */
    public static <T> Specification<T> columnEqual(String attribute, Object value) {
        // The attribute name is resolved against the root only when a query applies the
        // specification.
        return (root, query, builder) -> builder.equal(root.get(attribute), value);
    }
}
