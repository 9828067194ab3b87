// Stand-in for the MATLAB server interface that the client editor service implements.
package com.mathworks.matlabserver.workercommon.client.services;

import com.mathworks.matlabserver.msscommon.common.MessageContainerDO;

public interface ClientEditorService {
    void openToLine(String fileName, int lineNumber, int column);

    void createOrOpenFile(String fileName);

    void openFileForDebugging(String fileName);

    MessageContainerDO getMessageContainer();
}
