// Stand-in for the MATLAB server's message container data class; nothing here reads it.
package com.mathworks.matlabserver.msscommon.common;

public class MessageContainerDO {
}
