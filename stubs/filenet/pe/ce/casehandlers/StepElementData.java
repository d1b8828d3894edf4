// Stand-in for the case handlers' filenet.pe.ce.casehandlers.StepElementData: a holder of a step's
// system fields and modified parameters (name -> TypeValue), built from JSON for a case handler.
package filenet.pe.ce.casehandlers;

import java.util.HashMap;

public class StepElementData
{
	private HashMap<?, ?> m_dataFields;
	private HashMap<?, ?> m_parameters;

	public StepElementData()
	{
	}

	public void setDataFieldsMap(HashMap<?, ?> map)
	{
		m_dataFields = map;
	}

	public void setParametersMap(HashMap<?, ?> map)
	{
		m_parameters = map;
	}
}
