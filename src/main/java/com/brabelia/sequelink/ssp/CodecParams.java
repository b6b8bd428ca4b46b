package com.brabelia.sequelink.ssp;

import com.brabelia.sequelink.util.UnSyncVector;
import com.brabelia.sequelink.variables.Variable;
import com.brabelia.slutil.UtilException;

import java.io.IOException;

/**
 * The superclass for all Codecs that involve input and/or output
 * parameters. After a structure specifying the desired operation is
 * encoded in a SequeLink data packet and sent with stored procedure
 * parameters to the server, the returned reply has an OK or Error code,
 * possibly with new results and output parameters. The results and
 * output parameters are retrieved from the SequeLink data; this
 * Codec class has the logic that does the retrieval.
 */

public class CodecParams extends CodecChainedPacket {
	//Server return values
	int        serverVersion;
	int        outputAvailable;
	UnSyncVector inputParameters;  //List of input parameters.
	UnSyncVector outputParameters; //List of output parameters.

	public CodecParams(int opCode, SspContext context,
					   UnSyncVector inputParameters,
                       UnSyncVector outputParameters) {
		super(opCode, context);
		this.inputParameters = inputParameters; //Input parameters to be sent to the server.
		this.outputParameters = outputParameters; //Set of output parameters from the server.
		// The server version is captured at construction; later version changes on the connection
		// are not seen by this codec.
		this.serverVersion   = (context.getSsp()).getServerVersion();
	}



	protected void writeInputParameters() throws IOException,
    UtilException {
		// A null list means the operation has no input parameters; nothing is written.
		if (inputParameters == null)
			return;

		int size = inputParameters.size();
		for (int i = 0; i < size; i++)
			((Variable)inputParameters.elementAt(i)).writeObjectAndIndicatorOn(sos);
	}

    protected void readOutputParameters() throws IOException, UtilException {
		// The availability flag is always consumed, even when no output list exists, so the stream
		// stays aligned.
		outputAvailable = sis.readSSPFullInt32();
		if (outputParameters == null)
			return;

		// Servers older than 0x05050000 send output values unconditionally, so the flag is only
		// trusted from that version on.
		if (outputAvailable == 1 || serverVersion < 0x05050000) {
			int size = outputParameters.size();
			for (int i = 0; i < size; i++)
				((Variable)outputParameters.elementAt(i)).readObjectAndIndicatorFrom(sis);
		}
	}
}
