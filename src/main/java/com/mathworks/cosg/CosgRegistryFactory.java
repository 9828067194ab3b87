package com.mathworks.cosg;

/**
 * How handler authors reach the registry that the CoSG service provider publishes.
 */
public class CosgRegistryFactory {
    /**
     * Volatile, so a registry set on one thread is seen on others.
     */
    private static volatile CosgRegistry registry;

    public static void setRegistry(CosgRegistry registry) {
        CosgRegistryFactory.registry = registry;
    }

    public static CosgRegistry getRegistry() {
        return registry;
    }
}
