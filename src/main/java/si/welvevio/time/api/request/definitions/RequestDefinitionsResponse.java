/*
 * Wraps an array of request definitions in a single field.
 */
package si.welvevio.time.api.request.definitions;

public class RequestDefinitionsResponse {
    public RequestDefinitionResponse[] RequestDefinitions;
}
