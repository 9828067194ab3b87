// Stand-in for the MATLAB server interface that the client command window service implements.
package com.mathworks.matlabserver.workercommon.client.services;

import com.mathworks.matlabserver.msscommon.common.MessageContainerDO;

public interface ClientCommandWindowService {
    void clearCommandWindow();

    MessageContainerDO getMessageContainer();
}
