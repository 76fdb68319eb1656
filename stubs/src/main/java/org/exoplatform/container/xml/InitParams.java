package org.exoplatform.container.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the portal's component init parameters: value parameters by name.
 */
public class InitParams
{
   private final Map<String, ValueParam> params = new HashMap<String, ValueParam>();

   public void addParameter(ValueParam param)
   {
      params.put(param.getName(), param);
   }

   public ValueParam getValueParam(String name)
   {
      return params.get(name);
   }
}
