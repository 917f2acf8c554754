/*
 * Fixed catalogue of flag annotations. Each constant is paired with a lower-case name returned by
 * jsonName, which can differ from the constant name: SQL_SANITIZATION gives
 * potential_sql_sanitization. Because the enum implements Annotation, a constant can be passed
 * anywhere an Annotation is expected. Annotations stores these constants in an EnumSet, apart from
 * the general set it uses for other annotations.
 */
package com.pelsatec.annotation;

public enum FlagAnnotation implements Annotation {

  /**
   * Declaration order sets the ordinals. Ordinals fix EnumSet iteration order, and so the order in
   * which flags print in Annotations.toString. Reordering or inserting constants changes that
   * output, but not which flags a set holds.
   */
  COMMON_SOURCE("common_source"),
  PROPERTY_SOURCE("property_source"),
  WEB_SOURCE("web_source"),
  SQL_SANITIZATION("potential_sql_sanitization"),
  SQL_INJECTION_SINK("sql_injection_sink"),
  OS_COMMAND_SANITIZATION("potential_os_command_sanitization"),
  OS_COMMAND_SINK("os_command_injection_sink"),
  OS_ARGUMENT_SINK("os_argument_sink"),
  XPATH_SANITIZATION("potential_xpath_sanitization"),
  XPATH_INJECTION_SINK("xpath_injection_sink"),
  LOG_SANITIZATION("potential_log_sanitization"),
  LOG_INJECTION_SINK("log_injection_sink"),
  CONFIGURATION_SANITIZATION("potential_configuration_sanitization"),
  CONFIGURATION_INJECTION_SINK("configuration_injection_sink"),
  LDAP_SANITIZATION("potential_ldap_sanitization"),
  LDAP_INJECTION_SINK("ldap_injection_sink"),
  REFLECTION_SANITIZATION("potential_reflection_sanitization"),
  REFLECTION_INJECTION_SINK("reflection_injection_sink"),
  CORS_SANITIZATION("cors_sanitization"),
  CORS_SINK("cors_sink"),
  REDIRECT_SANITIZATION("potential_redirect_sanitization"),
  REDIRECT_SINK("redirect_sink"),
  REGEX_SANITIZATION("regex_sanitization"),
  REGEX_TARGET_SANITIZATION("regex_target_sanitization"),
  REGEX_SINK("regex_sink"),
  XSS_INJECTION_SINK("xss_injection_sink"),
  XSS_INPUT_SANITIZATION("xss_input_sanitization"),
  XSS_HEADER_SANITIZATION("xss_header_sanitization"),
  PATH_TRAVERSAL_SINK("path_traversal_sink"),
  PATH_TRAVERSAL_SANITIZATION("path_traversal_sanitization"),
  POTENTIAL_PATH_TRAVERSAL_SANITIZATION("potential_path_traversal_sanitization"),
  PATH_NORMALIZATION("path_normalization"),
  NORMALIZED_PATH_TRAVERSAL_SANITIZATION("normalized_path_traversal_sanitization"),
  SSRF_SANITIZATION("ssrf_sanitization"),
  SSRF_SINK("ssrf_sink"),
  STRING_CONCAT("string_concatenation"),
  INVERSE_BRANCH_DIRECTION("inverse_branch_direction"),
  COMPARABLE("comparable"),
  FIRST_ARGUMENT_SINK("first_argument_sink"),
  SECOND_ARGUMENT_SINK("second_argument_sink"),
  TARGET_SINK("target_sink"),
  VARARGS_SINK("varargs_sink"),

  XML_PARSING_SINK("xml_parsing_sink"),
  XEE_UNSECURE_PARSER_SOURCE("xee_unsecure_parser_source"),
  XXE_PARSER_SANITIZATION("xxe_parser_sanitization"),
  XEE_PARSER_SANITIZATION("xee_parser_sanitization"),
  XML_PARSER_SOURCE("xml_parser_source"),

  NATIVE_DESERIALIZATION_SINK("native_deserialization_sink"),

  NOSQL_INJECTION_SINK("nosql_injection_sink"),
  POTENTIAL_NOSQL_INJECTION_SINK("potential_injection_sink"),
  NOSQL_SANITIZATION("nosql_sanitization"),

  ZIP_SLIP_SOURCE("zip_slip_source"),
  GRAAL_POLYGLOT_RCE_SINK("graal_polyglot_rce_sink"),
  POTENTIAL_COMMON_SANITIZATION("potential_common_sanitization"),
  UNTRUSTED_DATA_USING_SINK("untrusted_data_using_sink"),
  UNTRUSTED_DATA_SANITIZATION("untrusted_data_sanitization"),
  MODIFIES_STATE("modifies_state"),
  PUSHING_METHOD("pushing_method"),
  MAIN_METHOD("main_method"),
  CONTROLLER_METHOD("controller_method"),
  UNSECURE_COOKIE_SOURCE("unsecure_cookie_source"),
  UNSECURE_COOKIE_SANITIZATION("unsecure_cookie_potential_sanitization"),
  UNSECURE_COOKIE_SINK("unsecure_cookie_sink"),
  TOKEN_USING_SINK("token_using_sink"),
  INSECURE_RANDOM_VALUE_GENERATOR("insecure_random_value_generation"),
  COLLECTION_GETTER("collection_getter"),
  /**
   * An ordinary flag: adding it to an Annotations makes isEmpty false, as any other constant does.
   */
  EMPTY_ANNOTATION("empty_annotation");

  /**
   * Separate from name(); Annotations.toString prints the constant names, not these strings.
   */
  private final String jsonName;

  /**
   * Runs once per constant when the enum class initialises, and the name stays fixed after that.
   */
  FlagAnnotation(String jsonName) {
    this.jsonName = jsonName;
  }

  /**
   * Returns the name given at declaration; for example, COMMON_SOURCE yields common_source.
   */
  public String jsonName() {
    return jsonName;
  }
}
