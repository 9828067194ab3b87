// Stand-in for the MATLAB server interface that the client browser service implements.
package com.mathworks.matlabserver.workercommon.client.services;

import com.mathworks.matlabserver.msscommon.common.MessageContainerDO;

public interface ClientBrowserService {
    void openWithBrowser(String uri);

    MessageContainerDO getMessageContainer();
}
