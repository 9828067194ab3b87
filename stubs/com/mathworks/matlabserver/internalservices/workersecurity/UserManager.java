// Stand-in for the MATLAB server interface that the user manager implements.
package com.mathworks.matlabserver.internalservices.workersecurity;

import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;

import java.util.Map;

public interface UserManager {
    void start();

    void stop();

    String getUserHomeDir();

    void setUserHomeDir(String userHomePath);

    EntitledProductsDO getEntitledProducts();

    void setEntitledProducts(EntitledProductsDO entitledProducts);

    Map<String, String> getClientTypeProperties();

    void setClientTypeProperties(Map<String, String> clientTypeProperties);

    String[] getSupportedProducts(String supportedLevel);
}
