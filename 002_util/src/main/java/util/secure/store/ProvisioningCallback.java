package util.secure.store;

/**
 * Handler for a parsed provisioning response.
 */
interface ProvisioningCallback {
  /**
   * Tell whether the handled response is complete.
   * 
   * @return true if complete, false otherwise
   */
  boolean isComplete();

  /**
   * Get the message resulting from the response data.
   * 
   * @return The message
   */
  String getMessage();

  /**
   * Reset the object handling the response.
   */
  void reset();
}
