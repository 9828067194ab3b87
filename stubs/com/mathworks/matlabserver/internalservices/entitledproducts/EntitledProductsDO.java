// Stand-in for the MATLAB server's entitled products data class.
package com.mathworks.matlabserver.internalservices.entitledproducts;

import java.util.List;

public class EntitledProductsDO {
    /** Names of the products the user is entitled to. */
    public List<String> products;
}
