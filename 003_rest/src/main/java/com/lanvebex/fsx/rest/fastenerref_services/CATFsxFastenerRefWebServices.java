/*
 * Exposes a POST endpoint that takes a list of fastener components, and optionally secondaries, as
 * JSON and returns the physical IDs of flexible fastener references built from exactly those
 * components. The handler validates the body into CATFsxComponent and CATFsxSecondary lists, then
 * searchFlexibleFastenerReferences queries candidate references whose instances point at every
 * input PID. For each candidate, the instances that match the input are sorted and kept only when
 * their reference PIDs and repositionable flags equal the input list position by position; spot
 * secondaries are checked last. The database context opened for each request is shut down in the
 * finally block before any response leaves the method.
 */
package com.lanvebex.fsx.rest.fastenerref_services;

import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * CATFsxFastenerRefWebServices - REST service searching flexible fastener references from their components
 *
 */
@Path("/fasteners")
public class CATFsxFastenerRefWebServices extends RestService
{

  /**
   * Named logger, also used by the Dump methods of the inner classes.
   */
  private final XLogger _logger = XLoggerFactory.getXLogger("FsxWebServices");

  /**
   * Request JSON keys: input_components and input_secondary are top-level arrays, while pid, group
   * and index are keys inside their entries.
   */
  private static final String INPUT_COMPONENTS = "input_components";
  private static final String PID = "pid";
  private static final String GROUP = "group";
  private static final String INPUT_SECONDARY = "input_secondary";
  private static final String INDEX = "index";

  /**
   * Returns 200 with {"fasteners_references":[pids]}, or an error status with a plain message
   * body. Validation failures come back as 400 through JsonWebApplicationException. Any other
   * exception becomes a 500 carrying the exception message, for example malformed JSON, or a
   * getString call on a value that is not a string, which jakarta.json answers with
   * ClassCastException.
   */
  @Path("/searchFlexibleFastenerReferenceFromComponents")
  @POST
  @Consumes({
      "application/json",
      "application/ds-json"
  })
  @Produces({
      "application/json",
      "application/ds-json"
  })
  public Response searchFlexibleFastenerReferenceFromComponents(@Context HttpServletRequest reqHttp, String reqJson) throws Exception
  {
    // Declared outside the try so the finally block can shut it down whichever step fails.
    matrix.db.Context context = null;
    String response = null;

    try {
      // Start time for the duration logged at the end.
      Instant now = Instant.now();
      _logger.debug("** searchFlexibleFastenerReferenceFromComponents **");

      //JSON request
      _logger.debug(reqJson);

      // Obtained before input validation, so a request that is rejected with 400 still opens a
      // context and then shuts it down.
      context = getAuthenticatedContext(reqHttp, true);

      //Check input
      JsonReader jsonReader = Json.createReader(new StringReader(reqJson));
      JsonObject reqJsonObject = jsonReader.readObject();
      jsonReader.close();

      // input components
      if(!reqJsonObject.containsKey(INPUT_COMPONENTS))
        throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "ERROR : Mandatory attribute \" " + INPUT_COMPONENTS + " \" is not present in input.");
      JsonArray componentsArray = reqJsonObject.getJsonArray(INPUT_COMPONENTS);
      // The key was checked just above, so this rejects an empty array; a value that is not an
      // array throws ClassCastException from getJsonArray and ends as a 500.
      if(componentsArray == null || componentsArray.size() == 0)
        throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "ERROR : Mandatory attribute \" " + INPUT_COMPONENTS + " \" is empty or null.");

      // Kept in request order. The search compares the matched instances against this order
      // position by position, so clients must list components in the order the reference sorts
      // them.
      List<CATFsxComponent> components = new ArrayList<CATFsxComponent>();
      for(int idx = 0; idx < componentsArray.size(); idx++) {
        JsonObject compObject = componentsArray.getJsonObject(idx);

        if(!compObject.containsKey(PID))
          throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "ERROR : Mandatory attribute \" " + PID + " \" is not present in input.");
        if(!compObject.containsKey(GROUP))
          throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "ERROR : Mandatory attribute \" " + GROUP + " \" is not present in input.");

        String componentPID = compObject.getString(PID);
        // Quotes and backslashes are refused here with a 400. quoteWhereValue would refuse them
        // too, but with an IllegalArgumentException that surfaces as a 500.
        if(componentPID.indexOf('"') >= 0 || componentPID.indexOf('\\') >= 0)
          throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "ERROR : Attribute \" " + PID + " \" has an invalid value.");

        // Group is stored as sent; only the exact string Tail later counts as repositionable.
        components.add(new CATFsxComponent(componentPID, compObject.getString(GROUP)));
      }

      // input secondaries
      List<CATFsxSecondary> secondaries = new ArrayList<CATFsxSecondary>();
      // Optional. Omitting the key gives an empty list, which only matches candidates whose
      // SpotInstance select lists come back null. Sending the key with an empty array is refused
      // with 400.
      if(reqJsonObject.containsKey(INPUT_SECONDARY)) {
        JsonArray secondariesArray = reqJsonObject.getJsonArray(INPUT_SECONDARY);
        if(secondariesArray == null || secondariesArray.size() == 0)
          throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "ERROR : Mandatory attribute \" " + INPUT_SECONDARY + " \" is empty or null.");

        for(int idx = 0; idx < secondariesArray.size(); idx++) {
          JsonObject secondaryObject = secondariesArray.getJsonObject(idx);

          if(!secondaryObject.containsKey(PID))
            throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "ERROR : Mandatory attribute \" " + PID + " \" is not present in input.");
          if(!secondaryObject.containsKey(INDEX))
            throw new JsonWebApplicationException(Response.Status.BAD_REQUEST, "Fsx", "ERROR : Mandatory attribute \" " + INDEX + " \" is not present in input.");

          // The index stays a string and is later compared, together with the PID and ignoring
          // case, against each candidate's SpotInstance data.
          secondaries.add(new CATFsxSecondary(secondaryObject.getString(PID), secondaryObject.getString(INDEX)));
        }
      }

      // compute ffr
      List<String> fastenersList = searchFlexibleFastenerReferences(context, components, secondaries);

      // output
      JsonObjectBuilder outputObject = Json.createObjectBuilder();

      JsonArrayBuilder ffrArray = Json.createArrayBuilder();
      for(String ffRPID : fastenersList) {
        ffrArray.add(ffRPID);
      }
      outputObject.add("fasteners_references", ffrArray);

      response = outputObject.build().toString();
      _logger.debug(response);
      long durationSincePreviousEvent = Duration.between(now, Instant.now()).toMillis();
      _logger.debug(" WebService : RetrieveFastenerReferenceFromComponents => {} ms", durationSincePreviousEvent);

    }  catch (JsonWebApplicationException Je)
    {
      _logger.catching(Je);
      // Rebuilds the response from the exception's own status and entity, so the client receives
      // the 400 message built above.
      return Response.status(Je.getResponse().getStatus()).entity(Je.getResponse().getEntity().toString()).build();
    }
    catch(Exception ex) {
      _logger.catching(ex);
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ex.getMessage()).build();
    }
    finally {
      if(context != null) {
        // Runs on success and on both error paths, after the error response is built but before it
        // is returned.
        context.shutdown();
      }
    }

    // Reached only when no exception was thrown, so response holds the built JSON.
    return Response.status(Response.Status.OK).entity(response).build();
  }

  /*
   * PRIVATE SECTION
   */

  private List<String> searchFlexibleFastenerReferences(matrix.db.Context context, List<CATFsxComponent> components, List<CATFsxSecondary> secondaries) throws MatrixException
  {
    // A candidate is returned when three things hold. After keeping only its instances whose
    // reference is an input PID and sorting them, their reference PIDs must equal the input PID
    // list exactly. Each position must have the same repositionable status. The secondaries must
    // then match its SpotInstance data. Example: inputs [A Head, B Tail] and a version 1 candidate
    // holding B (Tail, index 1) and A (Head, index 1): sorting puts A first because Head sorts
    // before Tail, so the result [A, B] passes both checks.
    List<String> ffrPIDs = new ArrayList<String>();

    // create the where expression
    String whereExp = components.stream()
        .map(compo -> "from[VPMInstance].to.physicalid==" + quoteWhereValue(compo._componentRefPID))
        .collect(Collectors.joining(" && "));

    // whereExp ANDs one equality per component, so inputs A and B give
    // from[VPMInstance].to.physicalid=="A" && from[VPMInstance].to.physicalid=="B". This count is
    // what each candidate's flagged instances or role-212 paths must equal.
    int nbInputComponents = components.size();

    // query the collection
    try (QueryIterator qiFFR = QueryParams.getParams().setTypePattern("PLMFst_FlexibleFastenerReference").setWhereExpression(whereExp)
        .setSubstitute(false).setSelectStatements(getSelectables()).exec(context);)
    {

      // The iterator is closed by try-with-resources once every candidate has been processed or an
      // exception leaves the block.
      for(Iterator itFFR = qiFFR.iterator(); itFFR.hasNext();)
      {
        BusinessObjectWithSelect bows = (BusinessObjectWithSelect) itFFR.next();

        //Retrieve FFR Version
        String bosFFRVersion = bows.getSelectData("attribute[Fastener.V_ReferenceVersion]");
        _logger.debug("bo pid : {} -- Version : {}", bows.getSelectData("physicalid"), bosFFRVersion);
        List<Instance> instanceList = new ArrayList<Instance>();
        // Rebuilt for each candidate; it is the exact sequence that foundRefs must equal.
        List<String> componentPIDList = components.stream().map(c -> c._componentRefPID).collect(Collectors.toList());
        
        // Version 1 references describe components through the Fsx_ComponentInstanceExt interface
        // on each VPMInstance. Every other version is read through the semantic paths of a spot
        // fastener representation.
        if(bosFFRVersion.equals("1"))
        {
          // Retrieve all components : reference & interfaces on VPMInstance
          StringList bosInterfacesVPMInst = bows.getSelectDataList("from[VPMInstance].interface[Fsx_ComponentInstanceExt]");
          if(bosInterfacesVPMInst != null) {
            // 1> Check number of interfaces == number of components 
            int nbValidVPMInst = 0;
            for (Iterator<String> itInterface = bosInterfacesVPMInst.iterator(); itInterface.hasNext();) {
              String bosInterface = itInterface.next();
              // Counts instances carrying the interface; the flag is compared with TRUE ignoring
              // case.
              if(bosInterface.equalsIgnoreCase("TRUE"))
                nbValidVPMInst += 1;
            }
            _logger.debug("interfacesOnVPMInstance size : {} ", nbValidVPMInst);

            // When the count differs, instanceList stays empty. Since input_components is never
            // empty, the foundRefs check then rejects the candidate.
            if((nbValidVPMInst == nbInputComponents))
            {
              // 2> Store and sort instances by group and order 
              StringList bosReferences = bows.getSelectDataList("from[VPMInstance].to.physicalid");
              StringList bosInstances = bows.getSelectDataList("from[VPMInstance].physicalid");
              StringList bosOrdersVPMInst = bows.getSelectDataList("from[VPMInstance].attribute[Fsx_ComponentInstanceExt.V_ComponentIndex]");
              StringList bosGroupsVPMInst = bows.getSelectDataList("from[VPMInstance].attribute[Fsx_ComponentInstanceExt.V_ComponentGroup]");
              // The four select lists are read in parallel by index i, so each position must
              // describe the same VPMInstance. Afterwards instances sort by getGroup (Head 0
              // before Tail 1) and then by index as a string, so index "10" sorts before "2".
              if((bosReferences != null) && (bosInstances != null) && (bosOrdersVPMInst != null) && (bosGroupsVPMInst != null)) {
                /* Find all instance that match with the input data */
                for (int i = 0; i < bosReferences.size(); i++)
                {
                  if(componentPIDList.contains(bosReferences.get(i)))
                  {
                    // Only the Tail and Head groups create an instance, and Tail means
                    // repositionable. An input reference whose instance has any other group is
                    // left out of foundRefs, which fails the candidate.
                    if(bosGroupsVPMInst.get(i).equals("Tail"))
                    {
                      Instance instance = new Instance(bosReferences.get(i), bosInstances.get(i), bosOrdersVPMInst.get(i), true);
                      instanceList.add(instance);
                      instance.Dump();
                    }
                    if(bosGroupsVPMInst.get(i).equals("Head"))
                    {
                      Instance instance = new Instance(bosReferences.get(i), bosInstances.get(i), bosOrdersVPMInst.get(i), false);
                      instanceList.add(instance);
                      instance.Dump();
                    }
                  }
                }
                // order by group & order
                Collections.sort(instanceList, Comparator.comparing(Instance::getGroup).thenComparing(Instance::getOrder));
              }
            }
          }
        }
        else 
        {
          // Only spot fastener representations are handled
          String bosTypeVPMRepInstance = bows.getSelectData("from[VPMRepInstance].to.type");
          // A candidate of another version without this representation type keeps an empty
          // instanceList and is dropped.
          if(bosTypeVPMRepInstance.equals("SpotFastener_Representation"))
          {
            StringList bosRepPathRoles = bows.getSelectDataList("from[VPMRepInstance].to.paths[SemanticRelation].path.attribute[Role]");
            if(bosRepPathRoles != null)
            {
              // 1> Check number of paths == number of components 
              int nbValidVPMInst = 0;
              for (Iterator<String> itRole = bosRepPathRoles.iterator(); itRole.hasNext();) {
                String bosRole = itRole.next();
                // Counts semantic paths whose Role is exactly 212; that count must equal the
                // number of input components.
                if(bosRole.equals("212"))
                  nbValidVPMInst += 1;
              }
              _logger.debug("nbPathFstComponent : {} ", nbValidVPMInst);
              _logger.debug("nbInputComponents : {} ", nbInputComponents);
              
              if((nbValidVPMInst == nbInputComponents))
              {
                // 2> Store and sort instances by order 
                StringList bosReferences = bows.getSelectDataList("from[VPMInstance].to.physicalid");
                StringList bosInstances = bows.getSelectDataList("from[VPMInstance].physicalid");
                // In this branch the sort key is the tree order attribute rather than a component
                // index.
                StringList bosOrdersVPMInst = bows.getSelectDataList("from[VPMInstance].attribute[PLMInstance.V_TreeOrder]");
                // Each LastPIDAndRole entry is split on the bar character: the first field is an
                // instance physical ID and the second is its role.
                StringList bosRoles = bows.getSelectDataList("paths[SemanticRelation].path.attribute[LastPIDAndRole]");
                Map<String, String> instanceRoleMap = new HashMap<String, String>();
                if(bosRoles != null)
                {
                  for (Iterator<String> itPidRole = bosRoles.iterator(); itPidRole.hasNext();)
                  {
                    String bosRole = itPidRole.next();
                    String[] bosPidRoleList = bosRole.split("\\|");
                    // A later entry for the same instance PID overwrites the earlier role.
                    instanceRoleMap.put(bosPidRoleList[0], bosPidRoleList[1]);
                    _logger.debug("PID : {} -- Role : {}", bosPidRoleList[0], bosPidRoleList[1]);
                  }
                }
                // Parallel lists again. The matched instances are then sorted only by the tree
                // order string through compareTo, with no group key.
                if((bosReferences != null) && (bosInstances != null) && (bosOrdersVPMInst != null))
                {
                  /* Find all instance that match with the input data */
                  for (int i = 0; i < bosReferences.size(); i++)
                  {
                    if(componentPIDList.contains(bosReferences.get(i)))
                    {
                      Instance instance;
                      // Role 481 marks the instance repositionable. An instance with no map entry,
                      // or with any other role, is not.
                      if(instanceRoleMap.get(bosInstances.get(i)) != null && instanceRoleMap.get(bosInstances.get(i)).equals("481")) {
                        instance = new Instance(bosReferences.get(i), bosInstances.get(i), bosOrdersVPMInst.get(i), true);
                      }
                      else {
                        instance = new Instance(bosReferences.get(i), bosInstances.get(i), bosOrdersVPMInst.get(i), false);
                      }
                      instanceList.add(instance);
                      instance.Dump();
                    }
                  }
                  // order by order
                  Collections.sort(instanceList);
                }
              }
              
            }
          }
        }

        // List.equals needs the same length and the same order as the input, so an extra match, a
        // duplicate reference or a different sort order rejects the candidate.
        List<String> foundRefs = instanceList.stream().map(inst -> inst.pidRef).collect(Collectors.toList());
        // The && short-circuits, so CheckRepositionableStatus only runs when both lists have the
        // same length, which its indexed loop relies on.
        if(foundRefs.equals(componentPIDList) && CheckRepositionableStatus(components, instanceList))
        {
          // SpotInstance is defined only for SPOT ffr

          // Get SpotInstance & its definition
          StringList bosSpotInstances = bows.getSelectDataList("from[SpotInstance].to.physicalid");
          StringList bosSecondaryIndexes = bows.getSelectDataList("from[SpotInstance].attribute[SpotInstance.V_SecondaryStackingDefinition]");

          // With no SpotInstance data, the candidate is accepted only when the request carried no
          // secondaries.
          if(bosSpotInstances == null || bosSecondaryIndexes == null)
          {
            // This ffr matchs with the components inputs
            if(secondaries.isEmpty())
            {
              // SpotInstance defined only for SPOT ffr => no secondaries are needed
              ffrPIDs.add(bows.getSelectData("physicalid"));
            }
          }

          else 
          {
            // When SpotInstance data is present, the candidate is never accepted if the request
            // had no secondaries, or if its version is not 1.
            if(!secondaries.isEmpty())
            {
              if(!bosSpotInstances.isEmpty() && bosFFRVersion.equals("1"))
              {
                List<CATFsxSecondary> foundSecondaries = new ArrayList<CATFsxSecondary>();
                // check secondaries inputs
                for(int idx=0; idx < bosSpotInstances.size(); idx++)
                {
                  // The two SpotInstance lists are read in parallel by index.
                  CATFsxSecondary secondary = new CATFsxSecondary(bosSpotInstances.get(idx), bosSecondaryIndexes.get(idx));
                  foundSecondaries.add(secondary);
                  secondary.Dump();
                }
                
                // List.equals compares position by position using CATFsxSecondary.equals. The
                // secondaries must therefore be sent in the same number and order as the reference
                // returns them, with PIDs and indexes compared ignoring case.
                if(secondaries.equals(foundSecondaries))
                {
                  ffrPIDs.add(bows.getSelectData("physicalid"));
                }    
              }
            }
          }
        }
      }
    }

    return ffrPIDs;
  }

  /**
   * Wraps a value in double quotes for the where expression. A null value, or one containing a
   * quote or backslash, is refused with IllegalArgumentException rather than escaped.
   */
  private static String quoteWhereValue(String value)
  {
    if(value == null || value.indexOf('"') >= 0 || value.indexOf('\\') >= 0)
      throw new IllegalArgumentException("Invalid value in where expression");
    return "\"" + value + "\"";
  }

  /**
   * The same strings the search passes to getSelectData and getSelectDataList for each candidate.
   */
  private StringList getSelectables()
  {
    StringList selectables = new StringList();
    selectables.add("physicalid");
    selectables.add("attribute[Fastener.V_ReferenceVersion]");
    selectables.add("paths[SemanticRelation].path.attribute[LastPIDAndRole]");
    selectables.add("from[VPMInstance].physicalid");
    selectables.add("from[VPMInstance].interface[Fsx_ComponentInstanceExt]");
    selectables.add("from[VPMInstance].attribute[Fsx_ComponentInstanceExt.V_ComponentGroup]");
    selectables.add("from[VPMInstance].attribute[Fsx_ComponentInstanceExt.V_ComponentIndex]");
    selectables.add("from[VPMInstance].attribute[PLMInstance.V_TreeOrder]");
    selectables.add("from[VPMInstance].to.physicalid");
    selectables.add("from[VPMRepInstance].to.paths[SemanticRelation].path.attribute[Role]");
    selectables.add("from[VPMRepInstance].to.type");
    selectables.add("from[SpotInstance].attribute[SpotInstance.V_SecondaryStackingDefinition]");
    selectables.add("from[SpotInstance].to.physicalid");

    return selectables;
  }

  /**
   * One matched VPMInstance of a candidate: its reference PID, its own PID, its sort key kept as a
   * string, and whether it is repositionable.
   */
  private class Instance implements Comparable<Instance> 
  {
    public String       pidRef;
    public String       pidInst;
    public String       order; 
    public Boolean      isRepositionable;

    public Instance(String pR, String pI, String o, Boolean iR)
    {
      pidRef = pR; 
      pidInst = pI;
      order = o;
      isRepositionable = iR;
    }

    @Override
    public int compareTo(Instance comparePart) 
    {
      // Plain string comparison, used by the sort in the branch for versions other than 1.
      return order.compareTo(comparePart.order);
    }

    public void Dump()
    {
      _logger.debug("pidRef : {} -- pidInst : {} -- order : {} -- isRepositionable : {}", pidRef, pidInst, order, isRepositionable);
    }

    public String getOrder() {
      return order;
    }

    /**
     * Numeric sort key, so the version 1 sort places instances that are not repositionable (0)
     * before repositionable ones (1).
     */
    public int getGroup() {
      if(this.isRepositionable)
        return 1;
      else 
        return 0;
    }
  }

  /**
   * A requested component: its reference PID and its group, as sent by the client.
   */
  private class CATFsxComponent
  {
    public String _componentRefPID;
    public String _componentGroup;

    public CATFsxComponent(String pid, String grp)
    {
      _componentRefPID = pid; 
      _componentGroup = grp;
    }

    /**
     * contentEquals is case-sensitive, so tail or TAIL count as not repositionable.
     */
    public Boolean isRepositionable()
    {
      if(_componentGroup.contentEquals("Tail"))
        return true;
      else
        return false;
    }
  }

  /**
   * A secondary as a PID plus an index. It is built both from the request and from SpotInstance
   * data so the two lists can be compared.
   */
  private class CATFsxSecondary
  {
    public String          _secondaryRefPID;
    public String          _secondaryIndex;

    public CATFsxSecondary(String pid, String ind)
    {
      _secondaryRefPID = pid; 
      _secondaryIndex = ind;
    }

    public void Dump()
    {
      _logger.debug("secondaryRefPID : {} -- secondaryIndex : {} ", _secondaryRefPID, _secondaryIndex);
    }

    /**
     * Two secondaries are equal when both the PID and the index match ignoring case.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof CATFsxSecondary)) {
        return false;
      }
      else 
      {
        final CATFsxSecondary object = (CATFsxSecondary) obj;
        if(_secondaryRefPID.equalsIgnoreCase(object._secondaryRefPID) 
            && _secondaryIndex.equalsIgnoreCase(object._secondaryIndex))
        {
          return true;
        }
        return false;
      }
    }

    @Override
    public int hashCode() {
      return Objects.hash(_secondaryRefPID, _secondaryIndex);
    }
  }

  /**
   * Compares each input component's Tail status with the repositionable flag of the instance at
   * the same index and stops at the first mismatch. instances must be at least as long as
   * components.
   */
  private Boolean CheckRepositionableStatus(List<CATFsxComponent> components, List<Instance> instances) 
  {
    Boolean checksOK = true;
    for(int i = 0; i < components.size(); i++)
    {
      if( !(components.get(i).isRepositionable()).equals(instances.get(i).isRepositionable))
      {
        checksOK = false;
        break;
      }
    }
    return checksOK;
  } 
}
