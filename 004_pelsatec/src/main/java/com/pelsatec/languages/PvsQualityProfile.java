/*
 * Declares three built-in quality profiles, all for the language key c/c++/c#, and fills them with
 * rule activations that all come from one repository key, pvs-studio-cpp. define runs in three
 * fixed phases: it creates the three profile builders, then activates rule keys, then finishes
 * each builder with done(). The upper run of activations goes to profile_CPP and profile_CPP_CS in
 * pairs, and the lower run goes to profile_CS and profile_CPP_CS in pairs. The result is that
 * profile_CPP_CS holds the union of the other two, and Renew is the one key placed in all three.
 * No state is kept outside the method; the builders are locals that live only for one call.
 */
package com.pelsatec.languages;

import org.sonar.api.server.profile.BuiltInQualityProfilesDefinition;

/**
 * The class has no fields and no constructor logic, so everything it produces comes from the
 * string literals in define. A second call on the same context would try to create the same three
 * name and language pairs again, which the plugin API rejects as duplicate profiles. Expect define
 * to run once per context.
 */
public class PvsQualityProfile implements BuiltInQualityProfilesDefinition {

  /**
   * The context passed in collects the finished profiles, and nothing is returned. The body has no
   * branches or loops, so the profiles come out the same on every run. Any exception thrown by the
   * API, such as one for a duplicate activation, stops the method before the done() calls at the
   * end, and then none of the three profiles is finished.
   */
  @Override
  public void define(Context context) {

    // Create the quality profiles
    NewBuiltInQualityProfile profile_CPP = context.createBuiltInQualityProfile("PVS-Studio C and C++", "c/c++/c#");
    // Only profile_CPP is flagged as default. All three profiles share the language key c/c++/c#,
    // so this flag decides which of them the server treats as the built-in default for that key.
    // Setting it on a second profile of the same language would leave several built-in defaults
    // for one language, which the server refuses when it loads the profiles.
    profile_CPP.setDefault(true);

    // This profile uses the same language key as the one above, so only its name tells the two
    // apart. The name and language pair identifies a built-in profile, so each of the three names
    // must stay distinct while the language string stays shared.
    NewBuiltInQualityProfile profile_CS = context.createBuiltInQualityProfile("PVS-Studio C#", "c/c++/c#");

    // This third builder receives every key that either of the other two receives. It gets the
    // second line of each pair in the upper run and in the lower run, plus Renew. Whenever a key
    // is added to profile_CPP or profile_CS, add it here too, or this profile stops being their
    // union.
    NewBuiltInQualityProfile profile_CPP_CS = context.createBuiltInQualityProfile("PVS-Studio C, C++, and C#", "c/c++/c#");

    // Activate the quality profile rules

    profile_CPP.activateRule("pvs-studio-cpp","Renew");
    // Each activation passes the repository key and the rule key as two separate strings, and the
    // API joins them into one rule key. All calls in this method use the literal pvs-studio-cpp
    // for the repository. If one call used a different literal, only that activation would point
    // to another repository, while its partner kept this one.
    profile_CPP_CS.activateRule("pvs-studio-cpp","Renew");
    // profile_CS receives Renew here and then nothing more until the lower run of pairs. Of
    // everything in the upper run, Renew is the only key it gets.
    profile_CS.activateRule("pvs-studio-cpp","Renew");

    // From here down to the block before V051, each key is activated on profile_CPP and
    // profile_CPP_CS and never on profile_CS. Which profile a key lands in depends on which run
    // its pair sits in, not on the digits of the key.
    profile_CPP.activateRule("pvs-studio-cpp","V001");
    // The second line of each pair copies the first onto profile_CPP_CS. Within one profile the
    // API rejects activating the same rule key twice. profile_CPP_CS gets keys from both runs, so
    // a key placed in both the upper and the lower run would make define fail at that second
    // activation.
    profile_CPP_CS.activateRule("pvs-studio-cpp","V001");

    profile_CPP.activateRule("pvs-studio-cpp","V002");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V002");

    profile_CPP.activateRule("pvs-studio-cpp","V003");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V003");

    profile_CPP.activateRule("pvs-studio-cpp","V004");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V004");

    profile_CPP.activateRule("pvs-studio-cpp","V005");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V005");

    profile_CPP.activateRule("pvs-studio-cpp","V006");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V006");

    profile_CPP.activateRule("pvs-studio-cpp","V007");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V007");

    profile_CPP.activateRule("pvs-studio-cpp","V008");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V008");

    // Only the keys written out here become active; nothing fills in the numbers between them.
    // Adding a key means adding a whole pair, both lines, in the run that matches the profiles
    // that should carry it.
    profile_CPP.activateRule("pvs-studio-cpp","V010");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V010");

    profile_CPP.activateRule("pvs-studio-cpp","V011");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V011");

    profile_CPP.activateRule("pvs-studio-cpp","V012");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V012");

    profile_CPP.activateRule("pvs-studio-cpp","V013");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V013");

    profile_CPP.activateRule("pvs-studio-cpp","V014");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V014");

    profile_CPP.activateRule("pvs-studio-cpp","V015");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V015");

    profile_CPP.activateRule("pvs-studio-cpp","V016");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V016");

    profile_CPP.activateRule("pvs-studio-cpp","V017");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V017");

    profile_CPP.activateRule("pvs-studio-cpp","V018");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V018");

    profile_CPP.activateRule("pvs-studio-cpp","V019");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V019");

    profile_CPP.activateRule("pvs-studio-cpp","V020");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V020");

    profile_CPP.activateRule("pvs-studio-cpp","V021");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V021");

    // Keys in this block are the letter V followed by three digits. They are compared as strings,
    // so V101 and V1010 are different keys even though one looks like the start of the other.
    profile_CPP.activateRule("pvs-studio-cpp","V101");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V101");

    profile_CPP.activateRule("pvs-studio-cpp","V102");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V102");

    profile_CPP.activateRule("pvs-studio-cpp","V103");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V103");

    profile_CPP.activateRule("pvs-studio-cpp","V104");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V104");

    profile_CPP.activateRule("pvs-studio-cpp","V105");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V105");

    // activateRule returns a handle that could override the severity of that one activation. Every
    // call here discards it, so each activation keeps whatever severity the rule itself defines in
    // its repository.
    profile_CPP.activateRule("pvs-studio-cpp","V106");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V106");

    profile_CPP.activateRule("pvs-studio-cpp","V107");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V107");

    profile_CPP.activateRule("pvs-studio-cpp","V108");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V108");

    profile_CPP.activateRule("pvs-studio-cpp","V109");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V109");

    profile_CPP.activateRule("pvs-studio-cpp","V110");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V110");

    profile_CPP.activateRule("pvs-studio-cpp","V111");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V111");

    profile_CPP.activateRule("pvs-studio-cpp","V112");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V112");

    profile_CPP.activateRule("pvs-studio-cpp","V113");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V113");

    profile_CPP.activateRule("pvs-studio-cpp","V114");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V114");

    profile_CPP.activateRule("pvs-studio-cpp","V115");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V115");

    profile_CPP.activateRule("pvs-studio-cpp","V116");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V116");

    profile_CPP.activateRule("pvs-studio-cpp","V117");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V117");

    profile_CPP.activateRule("pvs-studio-cpp","V118");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V118");

    profile_CPP.activateRule("pvs-studio-cpp","V119");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V119");

    profile_CPP.activateRule("pvs-studio-cpp","V120");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V120");

    profile_CPP.activateRule("pvs-studio-cpp","V121");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V121");

    profile_CPP.activateRule("pvs-studio-cpp","V122");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V122");

    profile_CPP.activateRule("pvs-studio-cpp","V123");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V123");

    profile_CPP.activateRule("pvs-studio-cpp","V124");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V124");

    profile_CPP.activateRule("pvs-studio-cpp","V125");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V125");

    profile_CPP.activateRule("pvs-studio-cpp","V126");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V126");

    profile_CPP.activateRule("pvs-studio-cpp","V127");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V127");

    profile_CPP.activateRule("pvs-studio-cpp","V128");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V128");

    // Another block with the same pair pattern starts here. The blocks follow ascending key order,
    // which makes a duplicate easy to spot by eye; the API does not care about order, only about
    // the same key appearing twice in one profile.
    profile_CPP.activateRule("pvs-studio-cpp","V201");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V201");

    profile_CPP.activateRule("pvs-studio-cpp","V202");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V202");

    profile_CPP.activateRule("pvs-studio-cpp","V203");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V203");

    profile_CPP.activateRule("pvs-studio-cpp","V204");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V204");

    profile_CPP.activateRule("pvs-studio-cpp","V205");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V205");

    profile_CPP.activateRule("pvs-studio-cpp","V206");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V206");

    profile_CPP.activateRule("pvs-studio-cpp","V207");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V207");

    // Both the V220 and the V221 pairs follow the same two-line shape as every block in the upper
    // run: profile_CPP first, then profile_CPP_CS.
    profile_CPP.activateRule("pvs-studio-cpp","V220");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V220");

    profile_CPP.activateRule("pvs-studio-cpp","V221");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V221");

    // This block goes to the same two profiles as the ones above. A key added here does not reach
    // profile_CS unless a separate activation for that builder is also written.
    profile_CPP.activateRule("pvs-studio-cpp","V301");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V301");

    profile_CPP.activateRule("pvs-studio-cpp","V302");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V302");

    profile_CPP.activateRule("pvs-studio-cpp","V303");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V303");

    // This is the longest stretch of the upper run, and its keys rise one by one. If a pair here
    // is moved or removed, check that profile_CPP and profile_CPP_CS still hold the same set of
    // keys from this run.
    profile_CPP.activateRule("pvs-studio-cpp","V501");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V501");

    profile_CPP.activateRule("pvs-studio-cpp","V502");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V502");

    profile_CPP.activateRule("pvs-studio-cpp","V503");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V503");

    profile_CPP.activateRule("pvs-studio-cpp","V504");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V504");

    profile_CPP.activateRule("pvs-studio-cpp","V505");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V505");

    profile_CPP.activateRule("pvs-studio-cpp","V506");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V506");

    profile_CPP.activateRule("pvs-studio-cpp","V507");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V507");

    profile_CPP.activateRule("pvs-studio-cpp","V508");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V508");

    profile_CPP.activateRule("pvs-studio-cpp","V509");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V509");

    profile_CPP.activateRule("pvs-studio-cpp","V510");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V510");

    profile_CPP.activateRule("pvs-studio-cpp","V511");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V511");

    profile_CPP.activateRule("pvs-studio-cpp","V512");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V512");

    profile_CPP.activateRule("pvs-studio-cpp","V513");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V513");

    profile_CPP.activateRule("pvs-studio-cpp","V514");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V514");

    profile_CPP.activateRule("pvs-studio-cpp","V515");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V515");

    profile_CPP.activateRule("pvs-studio-cpp","V516");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V516");

    profile_CPP.activateRule("pvs-studio-cpp","V517");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V517");

    profile_CPP.activateRule("pvs-studio-cpp","V518");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V518");

    profile_CPP.activateRule("pvs-studio-cpp","V519");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V519");

    profile_CPP.activateRule("pvs-studio-cpp","V520");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V520");

    profile_CPP.activateRule("pvs-studio-cpp","V521");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V521");

    profile_CPP.activateRule("pvs-studio-cpp","V522");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V522");

    profile_CPP.activateRule("pvs-studio-cpp","V523");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V523");

    profile_CPP.activateRule("pvs-studio-cpp","V524");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V524");

    profile_CPP.activateRule("pvs-studio-cpp","V525");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V525");

    profile_CPP.activateRule("pvs-studio-cpp","V526");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V526");

    profile_CPP.activateRule("pvs-studio-cpp","V527");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V527");

    profile_CPP.activateRule("pvs-studio-cpp","V528");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V528");

    profile_CPP.activateRule("pvs-studio-cpp","V529");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V529");

    profile_CPP.activateRule("pvs-studio-cpp","V530");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V530");

    profile_CPP.activateRule("pvs-studio-cpp","V531");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V531");

    profile_CPP.activateRule("pvs-studio-cpp","V532");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V532");

    profile_CPP.activateRule("pvs-studio-cpp","V533");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V533");

    profile_CPP.activateRule("pvs-studio-cpp","V534");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V534");

    profile_CPP.activateRule("pvs-studio-cpp","V535");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V535");

    // None of these calls sets parameters, so each active rule takes its parameter defaults from
    // the rule definition and not from this class.
    profile_CPP.activateRule("pvs-studio-cpp","V536");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V536");

    profile_CPP.activateRule("pvs-studio-cpp","V537");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V537");

    profile_CPP.activateRule("pvs-studio-cpp","V538");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V538");

    profile_CPP.activateRule("pvs-studio-cpp","V539");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V539");

    profile_CPP.activateRule("pvs-studio-cpp","V540");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V540");

    profile_CPP.activateRule("pvs-studio-cpp","V541");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V541");

    profile_CPP.activateRule("pvs-studio-cpp","V542");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V542");

    profile_CPP.activateRule("pvs-studio-cpp","V543");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V543");

    profile_CPP.activateRule("pvs-studio-cpp","V544");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V544");

    profile_CPP.activateRule("pvs-studio-cpp","V545");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V545");

    profile_CPP.activateRule("pvs-studio-cpp","V546");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V546");

    profile_CPP.activateRule("pvs-studio-cpp","V547");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V547");

    profile_CPP.activateRule("pvs-studio-cpp","V548");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V548");

    profile_CPP.activateRule("pvs-studio-cpp","V549");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V549");

    profile_CPP.activateRule("pvs-studio-cpp","V550");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V550");

    profile_CPP.activateRule("pvs-studio-cpp","V551");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V551");

    profile_CPP.activateRule("pvs-studio-cpp","V552");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V552");

    profile_CPP.activateRule("pvs-studio-cpp","V553");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V553");

    profile_CPP.activateRule("pvs-studio-cpp","V554");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V554");

    profile_CPP.activateRule("pvs-studio-cpp","V555");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V555");

    profile_CPP.activateRule("pvs-studio-cpp","V556");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V556");

    profile_CPP.activateRule("pvs-studio-cpp","V557");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V557");

    profile_CPP.activateRule("pvs-studio-cpp","V558");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V558");

    profile_CPP.activateRule("pvs-studio-cpp","V559");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V559");

    profile_CPP.activateRule("pvs-studio-cpp","V560");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V560");

    profile_CPP.activateRule("pvs-studio-cpp","V561");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V561");

    profile_CPP.activateRule("pvs-studio-cpp","V562");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V562");

    profile_CPP.activateRule("pvs-studio-cpp","V563");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V563");

    profile_CPP.activateRule("pvs-studio-cpp","V564");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V564");

    profile_CPP.activateRule("pvs-studio-cpp","V565");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V565");

    profile_CPP.activateRule("pvs-studio-cpp","V566");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V566");

    profile_CPP.activateRule("pvs-studio-cpp","V567");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V567");

    profile_CPP.activateRule("pvs-studio-cpp","V568");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V568");

    profile_CPP.activateRule("pvs-studio-cpp","V569");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V569");

    profile_CPP.activateRule("pvs-studio-cpp","V570");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V570");

    profile_CPP.activateRule("pvs-studio-cpp","V571");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V571");

    profile_CPP.activateRule("pvs-studio-cpp","V572");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V572");

    profile_CPP.activateRule("pvs-studio-cpp","V573");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V573");

    profile_CPP.activateRule("pvs-studio-cpp","V574");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V574");

    profile_CPP.activateRule("pvs-studio-cpp","V575");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V575");

    profile_CPP.activateRule("pvs-studio-cpp","V576");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V576");

    profile_CPP.activateRule("pvs-studio-cpp","V577");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V577");

    profile_CPP.activateRule("pvs-studio-cpp","V578");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V578");

    profile_CPP.activateRule("pvs-studio-cpp","V579");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V579");

    profile_CPP.activateRule("pvs-studio-cpp","V580");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V580");

    profile_CPP.activateRule("pvs-studio-cpp","V581");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V581");

    profile_CPP.activateRule("pvs-studio-cpp","V582");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V582");

    profile_CPP.activateRule("pvs-studio-cpp","V583");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V583");

    profile_CPP.activateRule("pvs-studio-cpp","V584");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V584");

    profile_CPP.activateRule("pvs-studio-cpp","V585");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V585");

    profile_CPP.activateRule("pvs-studio-cpp","V586");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V586");

    profile_CPP.activateRule("pvs-studio-cpp","V587");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V587");

    profile_CPP.activateRule("pvs-studio-cpp","V588");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V588");

    profile_CPP.activateRule("pvs-studio-cpp","V589");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V589");

    profile_CPP.activateRule("pvs-studio-cpp","V590");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V590");

    profile_CPP.activateRule("pvs-studio-cpp","V591");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V591");

    profile_CPP.activateRule("pvs-studio-cpp","V592");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V592");

    profile_CPP.activateRule("pvs-studio-cpp","V593");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V593");

    profile_CPP.activateRule("pvs-studio-cpp","V594");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V594");

    profile_CPP.activateRule("pvs-studio-cpp","V595");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V595");

    profile_CPP.activateRule("pvs-studio-cpp","V596");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V596");

    profile_CPP.activateRule("pvs-studio-cpp","V597");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V597");

    profile_CPP.activateRule("pvs-studio-cpp","V598");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V598");

    profile_CPP.activateRule("pvs-studio-cpp","V599");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V599");

    // The pattern carries on past V599 into V600 with no change: profile_CPP, then profile_CPP_CS,
    // one key per pair.
    profile_CPP.activateRule("pvs-studio-cpp","V600");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V600");

    profile_CPP.activateRule("pvs-studio-cpp","V601");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V601");

    profile_CPP.activateRule("pvs-studio-cpp","V602");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V602");

    profile_CPP.activateRule("pvs-studio-cpp","V603");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V603");

    profile_CPP.activateRule("pvs-studio-cpp","V604");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V604");

    profile_CPP.activateRule("pvs-studio-cpp","V605");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V605");

    profile_CPP.activateRule("pvs-studio-cpp","V606");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V606");

    profile_CPP.activateRule("pvs-studio-cpp","V607");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V607");

    profile_CPP.activateRule("pvs-studio-cpp","V608");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V608");

    profile_CPP.activateRule("pvs-studio-cpp","V609");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V609");

    profile_CPP.activateRule("pvs-studio-cpp","V610");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V610");

    profile_CPP.activateRule("pvs-studio-cpp","V611");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V611");

    profile_CPP.activateRule("pvs-studio-cpp","V612");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V612");

    profile_CPP.activateRule("pvs-studio-cpp","V613");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V613");

    profile_CPP.activateRule("pvs-studio-cpp","V614");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V614");

    profile_CPP.activateRule("pvs-studio-cpp","V615");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V615");

    profile_CPP.activateRule("pvs-studio-cpp","V616");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V616");

    profile_CPP.activateRule("pvs-studio-cpp","V617");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V617");

    profile_CPP.activateRule("pvs-studio-cpp","V618");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V618");

    profile_CPP.activateRule("pvs-studio-cpp","V619");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V619");

    profile_CPP.activateRule("pvs-studio-cpp","V620");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V620");

    profile_CPP.activateRule("pvs-studio-cpp","V621");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V621");

    profile_CPP.activateRule("pvs-studio-cpp","V622");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V622");

    profile_CPP.activateRule("pvs-studio-cpp","V623");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V623");

    profile_CPP.activateRule("pvs-studio-cpp","V624");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V624");

    profile_CPP.activateRule("pvs-studio-cpp","V625");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V625");

    profile_CPP.activateRule("pvs-studio-cpp","V626");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V626");

    profile_CPP.activateRule("pvs-studio-cpp","V627");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V627");

    profile_CPP.activateRule("pvs-studio-cpp","V628");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V628");

    profile_CPP.activateRule("pvs-studio-cpp","V629");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V629");

    profile_CPP.activateRule("pvs-studio-cpp","V630");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V630");

    profile_CPP.activateRule("pvs-studio-cpp","V631");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V631");

    profile_CPP.activateRule("pvs-studio-cpp","V632");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V632");

    profile_CPP.activateRule("pvs-studio-cpp","V633");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V633");

    profile_CPP.activateRule("pvs-studio-cpp","V634");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V634");

    profile_CPP.activateRule("pvs-studio-cpp","V635");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V635");

    profile_CPP.activateRule("pvs-studio-cpp","V636");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V636");

    profile_CPP.activateRule("pvs-studio-cpp","V637");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V637");

    profile_CPP.activateRule("pvs-studio-cpp","V638");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V638");

    profile_CPP.activateRule("pvs-studio-cpp","V639");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V639");

    profile_CPP.activateRule("pvs-studio-cpp","V640");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V640");

    profile_CPP.activateRule("pvs-studio-cpp","V641");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V641");

    profile_CPP.activateRule("pvs-studio-cpp","V642");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V642");

    profile_CPP.activateRule("pvs-studio-cpp","V643");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V643");

    profile_CPP.activateRule("pvs-studio-cpp","V644");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V644");

    profile_CPP.activateRule("pvs-studio-cpp","V645");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V645");

    profile_CPP.activateRule("pvs-studio-cpp","V646");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V646");

    profile_CPP.activateRule("pvs-studio-cpp","V647");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V647");

    profile_CPP.activateRule("pvs-studio-cpp","V648");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V648");

    profile_CPP.activateRule("pvs-studio-cpp","V649");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V649");

    profile_CPP.activateRule("pvs-studio-cpp","V650");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V650");

    profile_CPP.activateRule("pvs-studio-cpp","V651");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V651");

    profile_CPP.activateRule("pvs-studio-cpp","V652");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V652");

    profile_CPP.activateRule("pvs-studio-cpp","V653");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V653");

    profile_CPP.activateRule("pvs-studio-cpp","V654");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V654");

    profile_CPP.activateRule("pvs-studio-cpp","V655");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V655");

    profile_CPP.activateRule("pvs-studio-cpp","V656");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V656");

    profile_CPP.activateRule("pvs-studio-cpp","V657");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V657");

    profile_CPP.activateRule("pvs-studio-cpp","V658");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V658");

    profile_CPP.activateRule("pvs-studio-cpp","V659");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V659");

    profile_CPP.activateRule("pvs-studio-cpp","V660");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V660");

    profile_CPP.activateRule("pvs-studio-cpp","V661");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V661");

    profile_CPP.activateRule("pvs-studio-cpp","V662");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V662");

    profile_CPP.activateRule("pvs-studio-cpp","V663");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V663");

    profile_CPP.activateRule("pvs-studio-cpp","V664");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V664");

    profile_CPP.activateRule("pvs-studio-cpp","V665");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V665");

    // Keys are plain string literals with no check in this class. A mistyped key is passed on
    // exactly as written and is only checked against the repository when the server loads the
    // profile.
    profile_CPP.activateRule("pvs-studio-cpp","V666");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V666");

    profile_CPP.activateRule("pvs-studio-cpp","V667");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V667");

    profile_CPP.activateRule("pvs-studio-cpp","V668");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V668");

    profile_CPP.activateRule("pvs-studio-cpp","V669");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V669");

    profile_CPP.activateRule("pvs-studio-cpp","V670");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V670");

    profile_CPP.activateRule("pvs-studio-cpp","V671");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V671");

    profile_CPP.activateRule("pvs-studio-cpp","V672");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V672");

    profile_CPP.activateRule("pvs-studio-cpp","V673");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V673");

    profile_CPP.activateRule("pvs-studio-cpp","V674");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V674");

    profile_CPP.activateRule("pvs-studio-cpp","V675");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V675");

    profile_CPP.activateRule("pvs-studio-cpp","V676");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V676");

    profile_CPP.activateRule("pvs-studio-cpp","V677");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V677");

    profile_CPP.activateRule("pvs-studio-cpp","V678");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V678");

    profile_CPP.activateRule("pvs-studio-cpp","V679");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V679");

    profile_CPP.activateRule("pvs-studio-cpp","V680");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V680");

    profile_CPP.activateRule("pvs-studio-cpp","V681");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V681");

    profile_CPP.activateRule("pvs-studio-cpp","V682");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V682");

    profile_CPP.activateRule("pvs-studio-cpp","V683");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V683");

    profile_CPP.activateRule("pvs-studio-cpp","V684");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V684");

    profile_CPP.activateRule("pvs-studio-cpp","V685");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V685");

    profile_CPP.activateRule("pvs-studio-cpp","V686");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V686");

    profile_CPP.activateRule("pvs-studio-cpp","V687");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V687");

    profile_CPP.activateRule("pvs-studio-cpp","V688");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V688");

    profile_CPP.activateRule("pvs-studio-cpp","V689");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V689");

    profile_CPP.activateRule("pvs-studio-cpp","V690");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V690");

    profile_CPP.activateRule("pvs-studio-cpp","V691");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V691");

    profile_CPP.activateRule("pvs-studio-cpp","V692");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V692");

    profile_CPP.activateRule("pvs-studio-cpp","V693");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V693");

    profile_CPP.activateRule("pvs-studio-cpp","V694");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V694");

    profile_CPP.activateRule("pvs-studio-cpp","V695");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V695");

    profile_CPP.activateRule("pvs-studio-cpp","V696");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V696");

    profile_CPP.activateRule("pvs-studio-cpp","V697");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V697");

    profile_CPP.activateRule("pvs-studio-cpp","V698");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V698");

    profile_CPP.activateRule("pvs-studio-cpp","V699");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V699");

    // This is the same two-profile pattern again. Each block here touches profile_CPP and
    // profile_CPP_CS and nothing else.
    profile_CPP.activateRule("pvs-studio-cpp","V700");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V700");

    profile_CPP.activateRule("pvs-studio-cpp","V701");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V701");

    profile_CPP.activateRule("pvs-studio-cpp","V702");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V702");

    profile_CPP.activateRule("pvs-studio-cpp","V703");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V703");

    profile_CPP.activateRule("pvs-studio-cpp","V704");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V704");

    profile_CPP.activateRule("pvs-studio-cpp","V705");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V705");

    profile_CPP.activateRule("pvs-studio-cpp","V706");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V706");

    profile_CPP.activateRule("pvs-studio-cpp","V707");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V707");

    profile_CPP.activateRule("pvs-studio-cpp","V708");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V708");

    profile_CPP.activateRule("pvs-studio-cpp","V709");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V709");

    profile_CPP.activateRule("pvs-studio-cpp","V710");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V710");

    profile_CPP.activateRule("pvs-studio-cpp","V711");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V711");

    profile_CPP.activateRule("pvs-studio-cpp","V712");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V712");

    profile_CPP.activateRule("pvs-studio-cpp","V713");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V713");

    profile_CPP.activateRule("pvs-studio-cpp","V714");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V714");

    profile_CPP.activateRule("pvs-studio-cpp","V715");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V715");

    profile_CPP.activateRule("pvs-studio-cpp","V716");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V716");

    profile_CPP.activateRule("pvs-studio-cpp","V717");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V717");

    profile_CPP.activateRule("pvs-studio-cpp","V718");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V718");

    profile_CPP.activateRule("pvs-studio-cpp","V719");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V719");

    profile_CPP.activateRule("pvs-studio-cpp","V720");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V720");

    profile_CPP.activateRule("pvs-studio-cpp","V721");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V721");

    profile_CPP.activateRule("pvs-studio-cpp","V722");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V722");

    profile_CPP.activateRule("pvs-studio-cpp","V723");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V723");

    profile_CPP.activateRule("pvs-studio-cpp","V724");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V724");

    profile_CPP.activateRule("pvs-studio-cpp","V725");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V725");

    profile_CPP.activateRule("pvs-studio-cpp","V726");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V726");

    profile_CPP.activateRule("pvs-studio-cpp","V727");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V727");

    profile_CPP.activateRule("pvs-studio-cpp","V728");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V728");

    profile_CPP.activateRule("pvs-studio-cpp","V729");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V729");

    profile_CPP.activateRule("pvs-studio-cpp","V730");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V730");

    profile_CPP.activateRule("pvs-studio-cpp","V731");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V731");

    profile_CPP.activateRule("pvs-studio-cpp","V732");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V732");

    profile_CPP.activateRule("pvs-studio-cpp","V733");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V733");

    profile_CPP.activateRule("pvs-studio-cpp","V734");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V734");

    profile_CPP.activateRule("pvs-studio-cpp","V735");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V735");

    profile_CPP.activateRule("pvs-studio-cpp","V736");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V736");

    profile_CPP.activateRule("pvs-studio-cpp","V737");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V737");

    profile_CPP.activateRule("pvs-studio-cpp","V738");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V738");

    profile_CPP.activateRule("pvs-studio-cpp","V739");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V739");

    profile_CPP.activateRule("pvs-studio-cpp","V740");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V740");

    profile_CPP.activateRule("pvs-studio-cpp","V741");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V741");

    profile_CPP.activateRule("pvs-studio-cpp","V742");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V742");

    profile_CPP.activateRule("pvs-studio-cpp","V743");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V743");

    profile_CPP.activateRule("pvs-studio-cpp","V744");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V744");

    profile_CPP.activateRule("pvs-studio-cpp","V745");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V745");

    profile_CPP.activateRule("pvs-studio-cpp","V746");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V746");

    profile_CPP.activateRule("pvs-studio-cpp","V747");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V747");

    profile_CPP.activateRule("pvs-studio-cpp","V748");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V748");

    profile_CPP.activateRule("pvs-studio-cpp","V749");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V749");

    profile_CPP.activateRule("pvs-studio-cpp","V750");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V750");

    profile_CPP.activateRule("pvs-studio-cpp","V751");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V751");

    profile_CPP.activateRule("pvs-studio-cpp","V752");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V752");

    profile_CPP.activateRule("pvs-studio-cpp","V753");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V753");

    profile_CPP.activateRule("pvs-studio-cpp","V754");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V754");

    profile_CPP.activateRule("pvs-studio-cpp","V755");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V755");

    profile_CPP.activateRule("pvs-studio-cpp","V756");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V756");

    profile_CPP.activateRule("pvs-studio-cpp","V757");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V757");

    profile_CPP.activateRule("pvs-studio-cpp","V758");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V758");

    profile_CPP.activateRule("pvs-studio-cpp","V759");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V759");

    profile_CPP.activateRule("pvs-studio-cpp","V760");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V760");

    profile_CPP.activateRule("pvs-studio-cpp","V761");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V761");

    profile_CPP.activateRule("pvs-studio-cpp","V762");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V762");

    profile_CPP.activateRule("pvs-studio-cpp","V763");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V763");

    profile_CPP.activateRule("pvs-studio-cpp","V764");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V764");

    profile_CPP.activateRule("pvs-studio-cpp","V765");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V765");

    // Every line in this run calls activateRule on a builder that was created above and is not
    // finished until the end of define. The activations only need to come after the create calls
    // and before the done() calls; where they sit in between has no effect on the result.
    profile_CPP.activateRule("pvs-studio-cpp","V766");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V766");

    profile_CPP.activateRule("pvs-studio-cpp","V767");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V767");

    profile_CPP.activateRule("pvs-studio-cpp","V768");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V768");

    profile_CPP.activateRule("pvs-studio-cpp","V769");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V769");

    profile_CPP.activateRule("pvs-studio-cpp","V770");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V770");

    profile_CPP.activateRule("pvs-studio-cpp","V771");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V771");

    profile_CPP.activateRule("pvs-studio-cpp","V772");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V772");

    profile_CPP.activateRule("pvs-studio-cpp","V773");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V773");

    profile_CPP.activateRule("pvs-studio-cpp","V774");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V774");

    profile_CPP.activateRule("pvs-studio-cpp","V775");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V775");

    profile_CPP.activateRule("pvs-studio-cpp","V776");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V776");

    profile_CPP.activateRule("pvs-studio-cpp","V777");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V777");

    profile_CPP.activateRule("pvs-studio-cpp","V778");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V778");

    profile_CPP.activateRule("pvs-studio-cpp","V779");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V779");

    profile_CPP.activateRule("pvs-studio-cpp","V780");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V780");

    profile_CPP.activateRule("pvs-studio-cpp","V781");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V781");

    profile_CPP.activateRule("pvs-studio-cpp","V782");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V782");

    profile_CPP.activateRule("pvs-studio-cpp","V783");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V783");

    profile_CPP.activateRule("pvs-studio-cpp","V784");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V784");

    profile_CPP.activateRule("pvs-studio-cpp","V785");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V785");

    profile_CPP.activateRule("pvs-studio-cpp","V786");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V786");

    profile_CPP.activateRule("pvs-studio-cpp","V787");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V787");

    profile_CPP.activateRule("pvs-studio-cpp","V788");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V788");

    profile_CPP.activateRule("pvs-studio-cpp","V789");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V789");

    profile_CPP.activateRule("pvs-studio-cpp","V790");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V790");

    profile_CPP.activateRule("pvs-studio-cpp","V791");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V791");

    profile_CPP.activateRule("pvs-studio-cpp","V792");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V792");

    profile_CPP.activateRule("pvs-studio-cpp","V793");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V793");

    profile_CPP.activateRule("pvs-studio-cpp","V794");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V794");

    profile_CPP.activateRule("pvs-studio-cpp","V795");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V795");

    profile_CPP.activateRule("pvs-studio-cpp","V796");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V796");

    profile_CPP.activateRule("pvs-studio-cpp","V797");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V797");

    profile_CPP.activateRule("pvs-studio-cpp","V798");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V798");

    profile_CPP.activateRule("pvs-studio-cpp","V799");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V799");

    // This block starts at V801, and the pairs continue in ascending order. As before, only the
    // literal keys written here are activated.
    profile_CPP.activateRule("pvs-studio-cpp","V801");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V801");

    profile_CPP.activateRule("pvs-studio-cpp","V802");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V802");

    profile_CPP.activateRule("pvs-studio-cpp","V803");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V803");

    profile_CPP.activateRule("pvs-studio-cpp","V804");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V804");

    profile_CPP.activateRule("pvs-studio-cpp","V805");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V805");

    profile_CPP.activateRule("pvs-studio-cpp","V806");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V806");

    profile_CPP.activateRule("pvs-studio-cpp","V807");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V807");

    profile_CPP.activateRule("pvs-studio-cpp","V808");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V808");

    profile_CPP.activateRule("pvs-studio-cpp","V809");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V809");

    profile_CPP.activateRule("pvs-studio-cpp","V810");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V810");

    profile_CPP.activateRule("pvs-studio-cpp","V811");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V811");

    profile_CPP.activateRule("pvs-studio-cpp","V812");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V812");

    profile_CPP.activateRule("pvs-studio-cpp","V813");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V813");

    profile_CPP.activateRule("pvs-studio-cpp","V814");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V814");

    profile_CPP.activateRule("pvs-studio-cpp","V815");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V815");

    profile_CPP.activateRule("pvs-studio-cpp","V816");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V816");

    profile_CPP.activateRule("pvs-studio-cpp","V817");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V817");

    profile_CPP.activateRule("pvs-studio-cpp","V818");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V818");

    profile_CPP.activateRule("pvs-studio-cpp","V819");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V819");

    profile_CPP.activateRule("pvs-studio-cpp","V820");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V820");

    profile_CPP.activateRule("pvs-studio-cpp","V821");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V821");

    profile_CPP.activateRule("pvs-studio-cpp","V822");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V822");

    profile_CPP.activateRule("pvs-studio-cpp","V823");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V823");

    profile_CPP.activateRule("pvs-studio-cpp","V824");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V824");

    profile_CPP.activateRule("pvs-studio-cpp","V825");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V825");

    profile_CPP.activateRule("pvs-studio-cpp","V826");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V826");

    profile_CPP.activateRule("pvs-studio-cpp","V827");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V827");

    profile_CPP.activateRule("pvs-studio-cpp","V828");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V828");

    profile_CPP.activateRule("pvs-studio-cpp","V829");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V829");

    profile_CPP.activateRule("pvs-studio-cpp","V830");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V830");

    profile_CPP.activateRule("pvs-studio-cpp","V831");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V831");

    profile_CPP.activateRule("pvs-studio-cpp","V832");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V832");

    profile_CPP.activateRule("pvs-studio-cpp","V833");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V833");

    profile_CPP.activateRule("pvs-studio-cpp","V834");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V834");

    profile_CPP.activateRule("pvs-studio-cpp","V835");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V835");

    profile_CPP.activateRule("pvs-studio-cpp","V836");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V836");

    profile_CPP.activateRule("pvs-studio-cpp","V837");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V837");

    profile_CPP.activateRule("pvs-studio-cpp","V838");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V838");

    profile_CPP.activateRule("pvs-studio-cpp","V839");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V839");

    // From here the keys have four digits. V1001 is a different string from V101 and from V001, so
    // each of those three keys is activated independently, and none of them counts as a duplicate
    // of another.
    profile_CPP.activateRule("pvs-studio-cpp","V1001");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1001");

    profile_CPP.activateRule("pvs-studio-cpp","V1002");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1002");

    profile_CPP.activateRule("pvs-studio-cpp","V1003");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1003");

    profile_CPP.activateRule("pvs-studio-cpp","V1004");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1004");

    profile_CPP.activateRule("pvs-studio-cpp","V1005");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1005");

    profile_CPP.activateRule("pvs-studio-cpp","V1006");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1006");

    profile_CPP.activateRule("pvs-studio-cpp","V1007");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1007");

    profile_CPP.activateRule("pvs-studio-cpp","V1008");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1008");

    profile_CPP.activateRule("pvs-studio-cpp","V1009");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1009");

    profile_CPP.activateRule("pvs-studio-cpp","V1010");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1010");

    profile_CPP.activateRule("pvs-studio-cpp","V1011");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1011");

    profile_CPP.activateRule("pvs-studio-cpp","V1012");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1012");

    profile_CPP.activateRule("pvs-studio-cpp","V1013");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1013");

    profile_CPP.activateRule("pvs-studio-cpp","V1014");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1014");

    profile_CPP.activateRule("pvs-studio-cpp","V1015");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1015");

    profile_CPP.activateRule("pvs-studio-cpp","V1016");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1016");

    profile_CPP.activateRule("pvs-studio-cpp","V1017");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1017");

    profile_CPP.activateRule("pvs-studio-cpp","V1018");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1018");

    profile_CPP.activateRule("pvs-studio-cpp","V1019");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1019");

    profile_CPP.activateRule("pvs-studio-cpp","V1020");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1020");

    profile_CPP.activateRule("pvs-studio-cpp","V1021");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1021");

    profile_CPP.activateRule("pvs-studio-cpp","V1022");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1022");

    profile_CPP.activateRule("pvs-studio-cpp","V1023");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1023");

    profile_CPP.activateRule("pvs-studio-cpp","V1024");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1024");

    profile_CPP.activateRule("pvs-studio-cpp","V1025");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1025");

    profile_CPP.activateRule("pvs-studio-cpp","V1026");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1026");

    profile_CPP.activateRule("pvs-studio-cpp","V1027");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1027");

    profile_CPP.activateRule("pvs-studio-cpp","V1028");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1028");

    profile_CPP.activateRule("pvs-studio-cpp","V1029");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1029");

    profile_CPP.activateRule("pvs-studio-cpp","V1030");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1030");

    profile_CPP.activateRule("pvs-studio-cpp","V1031");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1031");

    profile_CPP.activateRule("pvs-studio-cpp","V1032");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1032");

    profile_CPP.activateRule("pvs-studio-cpp","V1033");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1033");

    profile_CPP.activateRule("pvs-studio-cpp","V1034");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1034");

    profile_CPP.activateRule("pvs-studio-cpp","V1035");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1035");

    profile_CPP.activateRule("pvs-studio-cpp","V1036");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1036");

    profile_CPP.activateRule("pvs-studio-cpp","V1037");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1037");

    profile_CPP.activateRule("pvs-studio-cpp","V1038");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1038");

    profile_CPP.activateRule("pvs-studio-cpp","V1039");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1039");

    profile_CPP.activateRule("pvs-studio-cpp","V1040");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1040");

    profile_CPP.activateRule("pvs-studio-cpp","V1041");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1041");

    profile_CPP.activateRule("pvs-studio-cpp","V1042");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1042");

    profile_CPP.activateRule("pvs-studio-cpp","V1043");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1043");

    profile_CPP.activateRule("pvs-studio-cpp","V1044");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1044");

    profile_CPP.activateRule("pvs-studio-cpp","V1045");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1045");

    profile_CPP.activateRule("pvs-studio-cpp","V1046");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1046");

    profile_CPP.activateRule("pvs-studio-cpp","V1047");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1047");

    profile_CPP.activateRule("pvs-studio-cpp","V1048");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1048");

    profile_CPP.activateRule("pvs-studio-cpp","V1049");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1049");

    profile_CPP.activateRule("pvs-studio-cpp","V1050");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1050");

    profile_CPP.activateRule("pvs-studio-cpp","V1051");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1051");

    profile_CPP.activateRule("pvs-studio-cpp","V1052");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1052");

    profile_CPP.activateRule("pvs-studio-cpp","V1053");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1053");

    profile_CPP.activateRule("pvs-studio-cpp","V1054");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1054");

    profile_CPP.activateRule("pvs-studio-cpp","V1055");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1055");

    profile_CPP.activateRule("pvs-studio-cpp","V1056");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1056");

    profile_CPP.activateRule("pvs-studio-cpp","V1057");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1057");

    profile_CPP.activateRule("pvs-studio-cpp","V1058");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1058");

    profile_CPP.activateRule("pvs-studio-cpp","V1059");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1059");

    profile_CPP.activateRule("pvs-studio-cpp","V1060");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1060");

    profile_CPP.activateRule("pvs-studio-cpp","V1061");
    // For profile_CPP, the set of active rules is exactly Renew plus the first line of every pair
    // from V001 through V5014. It gets nothing from the lower run.
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1061");

    profile_CPP.activateRule("pvs-studio-cpp","V1062");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1062");

    profile_CPP.activateRule("pvs-studio-cpp","V1063");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1063");

    profile_CPP.activateRule("pvs-studio-cpp","V1064");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1064");

    profile_CPP.activateRule("pvs-studio-cpp","V1065");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1065");

    profile_CPP.activateRule("pvs-studio-cpp","V1066");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1066");

    profile_CPP.activateRule("pvs-studio-cpp","V1067");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1067");

    profile_CPP.activateRule("pvs-studio-cpp","V1068");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1068");

    profile_CPP.activateRule("pvs-studio-cpp","V1069");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1069");

    profile_CPP.activateRule("pvs-studio-cpp","V1070");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1070");

    profile_CPP.activateRule("pvs-studio-cpp","V1071");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1071");

    profile_CPP.activateRule("pvs-studio-cpp","V1072");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1072");

    profile_CPP.activateRule("pvs-studio-cpp","V1073");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1073");

    profile_CPP.activateRule("pvs-studio-cpp","V1074");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1074");

    profile_CPP.activateRule("pvs-studio-cpp","V1075");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1075");

    profile_CPP.activateRule("pvs-studio-cpp","V1076");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1076");

    profile_CPP.activateRule("pvs-studio-cpp","V1077");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1077");

    profile_CPP.activateRule("pvs-studio-cpp","V1078");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1078");

    profile_CPP.activateRule("pvs-studio-cpp","V1079");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1079");

    profile_CPP.activateRule("pvs-studio-cpp","V1080");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1080");

    profile_CPP.activateRule("pvs-studio-cpp","V1081");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1081");

    profile_CPP.activateRule("pvs-studio-cpp","V1082");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1082");

    profile_CPP.activateRule("pvs-studio-cpp","V1083");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1083");

    profile_CPP.activateRule("pvs-studio-cpp","V1084");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1084");

    profile_CPP.activateRule("pvs-studio-cpp","V1085");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1085");

    profile_CPP.activateRule("pvs-studio-cpp","V1086");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1086");

    profile_CPP.activateRule("pvs-studio-cpp","V1087");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1087");

    profile_CPP.activateRule("pvs-studio-cpp","V1088");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1088");

    profile_CPP.activateRule("pvs-studio-cpp","V1089");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1089");

    profile_CPP.activateRule("pvs-studio-cpp","V1090");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1090");

    profile_CPP.activateRule("pvs-studio-cpp","V1091");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1091");

    profile_CPP.activateRule("pvs-studio-cpp","V1092");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1092");

    profile_CPP.activateRule("pvs-studio-cpp","V1093");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1093");

    profile_CPP.activateRule("pvs-studio-cpp","V1094");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1094");

    profile_CPP.activateRule("pvs-studio-cpp","V1095");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1095");

    profile_CPP.activateRule("pvs-studio-cpp","V1096");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1096");

    profile_CPP.activateRule("pvs-studio-cpp","V1097");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1097");

    profile_CPP.activateRule("pvs-studio-cpp","V1098");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1098");

    profile_CPP.activateRule("pvs-studio-cpp","V1099");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1099");

    profile_CPP.activateRule("pvs-studio-cpp","V1100");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1100");

    profile_CPP.activateRule("pvs-studio-cpp","V1101");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1101");

    profile_CPP.activateRule("pvs-studio-cpp","V1102");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1102");

    profile_CPP.activateRule("pvs-studio-cpp","V1103");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1103");

    profile_CPP.activateRule("pvs-studio-cpp","V1104");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1104");

    profile_CPP.activateRule("pvs-studio-cpp","V1105");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1105");

    profile_CPP.activateRule("pvs-studio-cpp","V1106");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1106");

    profile_CPP.activateRule("pvs-studio-cpp","V1107");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1107");

    profile_CPP.activateRule("pvs-studio-cpp","V1108");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1108");

    profile_CPP.activateRule("pvs-studio-cpp","V1109");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1109");

    profile_CPP.activateRule("pvs-studio-cpp","V1110");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1110");

    profile_CPP.activateRule("pvs-studio-cpp","V1111");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1111");

    profile_CPP.activateRule("pvs-studio-cpp","V1112");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1112");

    profile_CPP.activateRule("pvs-studio-cpp","V1113");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1113");

    profile_CPP.activateRule("pvs-studio-cpp","V1114");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1114");

    profile_CPP.activateRule("pvs-studio-cpp","V1115");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1115");

    profile_CPP.activateRule("pvs-studio-cpp","V1116");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1116");

    profile_CPP.activateRule("pvs-studio-cpp","V1117");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1117");

    profile_CPP.activateRule("pvs-studio-cpp","V1118");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1118");

    profile_CPP.activateRule("pvs-studio-cpp","V1119");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V1119");

    // A new block of four-digit keys starts here, still given only to profile_CPP and
    // profile_CPP_CS.
    profile_CPP.activateRule("pvs-studio-cpp","V2001");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2001");

    profile_CPP.activateRule("pvs-studio-cpp","V2002");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2002");

    profile_CPP.activateRule("pvs-studio-cpp","V2003");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2003");

    profile_CPP.activateRule("pvs-studio-cpp","V2004");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2004");

    profile_CPP.activateRule("pvs-studio-cpp","V2005");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2005");

    profile_CPP.activateRule("pvs-studio-cpp","V2006");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2006");

    profile_CPP.activateRule("pvs-studio-cpp","V2007");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2007");

    profile_CPP.activateRule("pvs-studio-cpp","V2008");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2008");

    profile_CPP.activateRule("pvs-studio-cpp","V2009");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2009");

    profile_CPP.activateRule("pvs-studio-cpp","V2010");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2010");

    profile_CPP.activateRule("pvs-studio-cpp","V2011");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2011");

    profile_CPP.activateRule("pvs-studio-cpp","V2012");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2012");

    profile_CPP.activateRule("pvs-studio-cpp","V2013");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2013");

    profile_CPP.activateRule("pvs-studio-cpp","V2014");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2014");

    profile_CPP.activateRule("pvs-studio-cpp","V2015");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2015");

    profile_CPP.activateRule("pvs-studio-cpp","V2016");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2016");

    profile_CPP.activateRule("pvs-studio-cpp","V2017");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2017");

    profile_CPP.activateRule("pvs-studio-cpp","V2018");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2018");

    profile_CPP.activateRule("pvs-studio-cpp","V2019");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2019");

    profile_CPP.activateRule("pvs-studio-cpp","V2020");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2020");

    profile_CPP.activateRule("pvs-studio-cpp","V2021");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2021");

    profile_CPP.activateRule("pvs-studio-cpp","V2022");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2022");

    profile_CPP.activateRule("pvs-studio-cpp","V2023");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2023");

    // In this block the pairs still go to profile_CPP first and profile_CPP_CS second, so every
    // key here ends up in exactly those two profiles.
    profile_CPP.activateRule("pvs-studio-cpp","V2501");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2501");

    profile_CPP.activateRule("pvs-studio-cpp","V2502");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2502");

    profile_CPP.activateRule("pvs-studio-cpp","V2503");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2503");

    profile_CPP.activateRule("pvs-studio-cpp","V2504");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2504");

    profile_CPP.activateRule("pvs-studio-cpp","V2505");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2505");

    profile_CPP.activateRule("pvs-studio-cpp","V2506");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2506");

    profile_CPP.activateRule("pvs-studio-cpp","V2507");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2507");

    profile_CPP.activateRule("pvs-studio-cpp","V2508");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2508");

    profile_CPP.activateRule("pvs-studio-cpp","V2509");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2509");

    profile_CPP.activateRule("pvs-studio-cpp","V2510");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2510");

    profile_CPP.activateRule("pvs-studio-cpp","V2511");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2511");

    profile_CPP.activateRule("pvs-studio-cpp","V2512");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2512");

    profile_CPP.activateRule("pvs-studio-cpp","V2513");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2513");

    profile_CPP.activateRule("pvs-studio-cpp","V2514");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2514");

    profile_CPP.activateRule("pvs-studio-cpp","V2515");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2515");

    profile_CPP.activateRule("pvs-studio-cpp","V2516");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2516");

    profile_CPP.activateRule("pvs-studio-cpp","V2517");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2517");

    profile_CPP.activateRule("pvs-studio-cpp","V2518");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2518");

    profile_CPP.activateRule("pvs-studio-cpp","V2519");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2519");

    profile_CPP.activateRule("pvs-studio-cpp","V2520");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2520");

    profile_CPP.activateRule("pvs-studio-cpp","V2521");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2521");

    profile_CPP.activateRule("pvs-studio-cpp","V2522");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2522");

    profile_CPP.activateRule("pvs-studio-cpp","V2523");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2523");

    profile_CPP.activateRule("pvs-studio-cpp","V2524");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2524");

    profile_CPP.activateRule("pvs-studio-cpp","V2525");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2525");

    profile_CPP.activateRule("pvs-studio-cpp","V2526");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2526");

    profile_CPP.activateRule("pvs-studio-cpp","V2527");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2527");

    profile_CPP.activateRule("pvs-studio-cpp","V2528");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2528");

    profile_CPP.activateRule("pvs-studio-cpp","V2529");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2529");

    profile_CPP.activateRule("pvs-studio-cpp","V2530");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2530");

    profile_CPP.activateRule("pvs-studio-cpp","V2531");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2531");

    profile_CPP.activateRule("pvs-studio-cpp","V2532");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2532");

    profile_CPP.activateRule("pvs-studio-cpp","V2533");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2533");

    profile_CPP.activateRule("pvs-studio-cpp","V2534");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2534");

    profile_CPP.activateRule("pvs-studio-cpp","V2535");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2535");

    profile_CPP.activateRule("pvs-studio-cpp","V2536");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2536");

    profile_CPP.activateRule("pvs-studio-cpp","V2537");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2537");

    profile_CPP.activateRule("pvs-studio-cpp","V2538");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2538");

    profile_CPP.activateRule("pvs-studio-cpp","V2539");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2539");

    profile_CPP.activateRule("pvs-studio-cpp","V2540");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2540");

    profile_CPP.activateRule("pvs-studio-cpp","V2541");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2541");

    profile_CPP.activateRule("pvs-studio-cpp","V2542");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2542");

    profile_CPP.activateRule("pvs-studio-cpp","V2543");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2543");

    profile_CPP.activateRule("pvs-studio-cpp","V2544");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2544");

    profile_CPP.activateRule("pvs-studio-cpp","V2545");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2545");

    profile_CPP.activateRule("pvs-studio-cpp","V2546");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2546");

    profile_CPP.activateRule("pvs-studio-cpp","V2547");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2547");

    profile_CPP.activateRule("pvs-studio-cpp","V2548");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2548");

    profile_CPP.activateRule("pvs-studio-cpp","V2549");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2549");

    profile_CPP.activateRule("pvs-studio-cpp","V2550");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2550");

    profile_CPP.activateRule("pvs-studio-cpp","V2551");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2551");

    profile_CPP.activateRule("pvs-studio-cpp","V2552");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2552");

    profile_CPP.activateRule("pvs-studio-cpp","V2553");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2553");

    profile_CPP.activateRule("pvs-studio-cpp","V2554");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2554");

    profile_CPP.activateRule("pvs-studio-cpp","V2555");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2555");

    profile_CPP.activateRule("pvs-studio-cpp","V2556");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2556");

    profile_CPP.activateRule("pvs-studio-cpp","V2557");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2557");

    profile_CPP.activateRule("pvs-studio-cpp","V2558");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2558");

    profile_CPP.activateRule("pvs-studio-cpp","V2559");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2559");

    profile_CPP.activateRule("pvs-studio-cpp","V2560");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2560");

    profile_CPP.activateRule("pvs-studio-cpp","V2561");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2561");

    profile_CPP.activateRule("pvs-studio-cpp","V2562");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2562");

    profile_CPP.activateRule("pvs-studio-cpp","V2563");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2563");

    profile_CPP.activateRule("pvs-studio-cpp","V2564");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2564");

    profile_CPP.activateRule("pvs-studio-cpp","V2565");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2565");

    profile_CPP.activateRule("pvs-studio-cpp","V2566");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2566");

    profile_CPP.activateRule("pvs-studio-cpp","V2567");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2567");

    profile_CPP.activateRule("pvs-studio-cpp","V2568");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2568");

    profile_CPP.activateRule("pvs-studio-cpp","V2569");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2569");

    profile_CPP.activateRule("pvs-studio-cpp","V2570");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2570");

    profile_CPP.activateRule("pvs-studio-cpp","V2571");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2571");

    profile_CPP.activateRule("pvs-studio-cpp","V2572");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2572");

    profile_CPP.activateRule("pvs-studio-cpp","V2573");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2573");

    profile_CPP.activateRule("pvs-studio-cpp","V2574");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2574");

    profile_CPP.activateRule("pvs-studio-cpp","V2575");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2575");

    profile_CPP.activateRule("pvs-studio-cpp","V2576");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2576");

    profile_CPP.activateRule("pvs-studio-cpp","V2577");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2577");

    profile_CPP.activateRule("pvs-studio-cpp","V2578");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2578");

    profile_CPP.activateRule("pvs-studio-cpp","V2579");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2579");

    profile_CPP.activateRule("pvs-studio-cpp","V2580");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2580");

    profile_CPP.activateRule("pvs-studio-cpp","V2581");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2581");

    profile_CPP.activateRule("pvs-studio-cpp","V2582");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2582");

    profile_CPP.activateRule("pvs-studio-cpp","V2583");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2583");

    profile_CPP.activateRule("pvs-studio-cpp","V2584");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2584");

    profile_CPP.activateRule("pvs-studio-cpp","V2585");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2585");

    profile_CPP.activateRule("pvs-studio-cpp","V2586");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2586");

    profile_CPP.activateRule("pvs-studio-cpp","V2587");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2587");

    profile_CPP.activateRule("pvs-studio-cpp","V2588");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2588");

    profile_CPP.activateRule("pvs-studio-cpp","V2589");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2589");

    profile_CPP.activateRule("pvs-studio-cpp","V2590");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2590");

    profile_CPP.activateRule("pvs-studio-cpp","V2591");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2591");

    profile_CPP.activateRule("pvs-studio-cpp","V2592");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2592");

    profile_CPP.activateRule("pvs-studio-cpp","V2593");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2593");

    profile_CPP.activateRule("pvs-studio-cpp","V2594");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2594");

    profile_CPP.activateRule("pvs-studio-cpp","V2595");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2595");

    profile_CPP.activateRule("pvs-studio-cpp","V2596");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2596");

    profile_CPP.activateRule("pvs-studio-cpp","V2597");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2597");

    profile_CPP.activateRule("pvs-studio-cpp","V2598");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2598");

    profile_CPP.activateRule("pvs-studio-cpp","V2599");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2599");

    profile_CPP.activateRule("pvs-studio-cpp","V2600");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2600");

    profile_CPP.activateRule("pvs-studio-cpp","V2601");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2601");

    profile_CPP.activateRule("pvs-studio-cpp","V2602");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2602");

    profile_CPP.activateRule("pvs-studio-cpp","V2603");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2603");

    profile_CPP.activateRule("pvs-studio-cpp","V2604");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2604");

    profile_CPP.activateRule("pvs-studio-cpp","V2605");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2605");

    profile_CPP.activateRule("pvs-studio-cpp","V2606");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2606");

    profile_CPP.activateRule("pvs-studio-cpp","V2607");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2607");

    profile_CPP.activateRule("pvs-studio-cpp","V2608");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2608");

    profile_CPP.activateRule("pvs-studio-cpp","V2609");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2609");

    profile_CPP.activateRule("pvs-studio-cpp","V2610");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2610");

    profile_CPP.activateRule("pvs-studio-cpp","V2611");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2611");

    profile_CPP.activateRule("pvs-studio-cpp","V2612");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2612");

    profile_CPP.activateRule("pvs-studio-cpp","V2613");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2613");

    profile_CPP.activateRule("pvs-studio-cpp","V2614");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2614");

    profile_CPP.activateRule("pvs-studio-cpp","V2615");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2615");

    profile_CPP.activateRule("pvs-studio-cpp","V2616");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2616");

    profile_CPP.activateRule("pvs-studio-cpp","V2617");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2617");

    profile_CPP.activateRule("pvs-studio-cpp","V2618");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2618");

    profile_CPP.activateRule("pvs-studio-cpp","V2619");
    // The same repository literal is repeated on every line. Renaming that repository means
    // changing every call in define, both runs, or activations in the two runs will point to
    // different repositories.
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2619");

    profile_CPP.activateRule("pvs-studio-cpp","V2620");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2620");

    profile_CPP.activateRule("pvs-studio-cpp","V2621");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2621");

    profile_CPP.activateRule("pvs-studio-cpp","V2622");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2622");

    profile_CPP.activateRule("pvs-studio-cpp","V2623");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2623");

    profile_CPP.activateRule("pvs-studio-cpp","V2624");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2624");

    profile_CPP.activateRule("pvs-studio-cpp","V2625");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2625");

    profile_CPP.activateRule("pvs-studio-cpp","V2626");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2626");

    profile_CPP.activateRule("pvs-studio-cpp","V2627");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2627");

    profile_CPP.activateRule("pvs-studio-cpp","V2628");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2628");

    profile_CPP.activateRule("pvs-studio-cpp","V2629");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2629");

    profile_CPP.activateRule("pvs-studio-cpp","V2630");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2630");

    profile_CPP.activateRule("pvs-studio-cpp","V2631");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2631");

    profile_CPP.activateRule("pvs-studio-cpp","V2632");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2632");

    profile_CPP.activateRule("pvs-studio-cpp","V2633");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2633");

    profile_CPP.activateRule("pvs-studio-cpp","V2634");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2634");

    profile_CPP.activateRule("pvs-studio-cpp","V2635");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2635");

    profile_CPP.activateRule("pvs-studio-cpp","V2636");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2636");

    profile_CPP.activateRule("pvs-studio-cpp","V2637");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2637");

    profile_CPP.activateRule("pvs-studio-cpp","V2638");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2638");

    profile_CPP.activateRule("pvs-studio-cpp","V2639");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2639");

    profile_CPP.activateRule("pvs-studio-cpp","V2640");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2640");

    profile_CPP.activateRule("pvs-studio-cpp","V2641");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2641");

    profile_CPP.activateRule("pvs-studio-cpp","V2642");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2642");

    profile_CPP.activateRule("pvs-studio-cpp","V2643");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2643");

    profile_CPP.activateRule("pvs-studio-cpp","V2644");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2644");

    profile_CPP.activateRule("pvs-studio-cpp","V2645");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2645");

    profile_CPP.activateRule("pvs-studio-cpp","V2646");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2646");

    profile_CPP.activateRule("pvs-studio-cpp","V2647");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2647");

    profile_CPP.activateRule("pvs-studio-cpp","V2648");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2648");

    profile_CPP.activateRule("pvs-studio-cpp","V2649");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2649");

    profile_CPP.activateRule("pvs-studio-cpp","V2650");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2650");

    profile_CPP.activateRule("pvs-studio-cpp","V2651");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2651");

    profile_CPP.activateRule("pvs-studio-cpp","V2652");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2652");

    profile_CPP.activateRule("pvs-studio-cpp","V2653");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2653");

    profile_CPP.activateRule("pvs-studio-cpp","V2654");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2654");

    profile_CPP.activateRule("pvs-studio-cpp","V2655");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2655");

    profile_CPP.activateRule("pvs-studio-cpp","V2656");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2656");

    profile_CPP.activateRule("pvs-studio-cpp","V2657");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2657");

    profile_CPP.activateRule("pvs-studio-cpp","V2658");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2658");

    profile_CPP.activateRule("pvs-studio-cpp","V2659");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2659");

    profile_CPP.activateRule("pvs-studio-cpp","V2660");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2660");

    profile_CPP.activateRule("pvs-studio-cpp","V2661");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2661");

    profile_CPP.activateRule("pvs-studio-cpp","V2662");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2662");

    profile_CPP.activateRule("pvs-studio-cpp","V2663");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2663");

    profile_CPP.activateRule("pvs-studio-cpp","V2664");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2664");

    profile_CPP.activateRule("pvs-studio-cpp","V2665");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2665");

    profile_CPP.activateRule("pvs-studio-cpp","V2666");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2666");

    profile_CPP.activateRule("pvs-studio-cpp","V2667");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2667");

    profile_CPP.activateRule("pvs-studio-cpp","V2668");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2668");

    profile_CPP.activateRule("pvs-studio-cpp","V2669");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2669");

    profile_CPP.activateRule("pvs-studio-cpp","V2670");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2670");

    profile_CPP.activateRule("pvs-studio-cpp","V2671");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2671");

    profile_CPP.activateRule("pvs-studio-cpp","V2672");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V2672");

    // These keys start with V35 but still belong to the upper run, so they go to profile_CPP and
    // profile_CPP_CS. The V30 to V32 keys further down go to profile_CS instead. The key's prefix
    // does not decide the target; the builder named on each line does.
    profile_CPP.activateRule("pvs-studio-cpp","V3501");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3501");

    profile_CPP.activateRule("pvs-studio-cpp","V3502");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3502");

    profile_CPP.activateRule("pvs-studio-cpp","V3503");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3503");

    profile_CPP.activateRule("pvs-studio-cpp","V3504");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3504");

    profile_CPP.activateRule("pvs-studio-cpp","V3505");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3505");

    profile_CPP.activateRule("pvs-studio-cpp","V3506");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3506");

    profile_CPP.activateRule("pvs-studio-cpp","V3507");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3507");

    profile_CPP.activateRule("pvs-studio-cpp","V3508");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3508");

    profile_CPP.activateRule("pvs-studio-cpp","V3509");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3509");

    profile_CPP.activateRule("pvs-studio-cpp","V3510");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3510");

    profile_CPP.activateRule("pvs-studio-cpp","V3511");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3511");

    profile_CPP.activateRule("pvs-studio-cpp","V3512");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3512");

    profile_CPP.activateRule("pvs-studio-cpp","V3513");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3513");

    profile_CPP.activateRule("pvs-studio-cpp","V3514");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3514");

    profile_CPP.activateRule("pvs-studio-cpp","V3515");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3515");

    profile_CPP.activateRule("pvs-studio-cpp","V3516");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3516");

    profile_CPP.activateRule("pvs-studio-cpp","V3517");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3517");

    profile_CPP.activateRule("pvs-studio-cpp","V3518");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3518");

    profile_CPP.activateRule("pvs-studio-cpp","V3519");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3519");

    profile_CPP.activateRule("pvs-studio-cpp","V3520");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3520");

    profile_CPP.activateRule("pvs-studio-cpp","V3521");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3521");

    profile_CPP.activateRule("pvs-studio-cpp","V3522");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3522");

    profile_CPP.activateRule("pvs-studio-cpp","V3523");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3523");

    profile_CPP.activateRule("pvs-studio-cpp","V3524");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3524");

    profile_CPP.activateRule("pvs-studio-cpp","V3525");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3525");

    profile_CPP.activateRule("pvs-studio-cpp","V3526");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3526");

    profile_CPP.activateRule("pvs-studio-cpp","V3527");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3527");

    profile_CPP.activateRule("pvs-studio-cpp","V3528");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3528");

    profile_CPP.activateRule("pvs-studio-cpp","V3529");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3529");

    profile_CPP.activateRule("pvs-studio-cpp","V3530");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3530");

    profile_CPP.activateRule("pvs-studio-cpp","V3531");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3531");

    profile_CPP.activateRule("pvs-studio-cpp","V3532");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3532");

    profile_CPP.activateRule("pvs-studio-cpp","V3533");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3533");

    profile_CPP.activateRule("pvs-studio-cpp","V3534");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3534");

    profile_CPP.activateRule("pvs-studio-cpp","V3535");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3535");

    profile_CPP.activateRule("pvs-studio-cpp","V3536");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3536");

    profile_CPP.activateRule("pvs-studio-cpp","V3537");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3537");

    profile_CPP.activateRule("pvs-studio-cpp","V3538");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3538");

    profile_CPP.activateRule("pvs-studio-cpp","V3539");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3539");

    profile_CPP.activateRule("pvs-studio-cpp","V3540");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3540");

    profile_CPP.activateRule("pvs-studio-cpp","V3541");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3541");

    profile_CPP.activateRule("pvs-studio-cpp","V3542");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3542");

    profile_CPP.activateRule("pvs-studio-cpp","V3543");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3543");

    profile_CPP.activateRule("pvs-studio-cpp","V3544");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3544");

    profile_CPP.activateRule("pvs-studio-cpp","V3545");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3545");

    profile_CPP.activateRule("pvs-studio-cpp","V3546");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3546");

    profile_CPP.activateRule("pvs-studio-cpp","V3547");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3547");

    profile_CPP.activateRule("pvs-studio-cpp","V3548");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3548");

    profile_CPP.activateRule("pvs-studio-cpp","V3549");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3549");

    profile_CPP.activateRule("pvs-studio-cpp","V3550");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3550");

    profile_CPP.activateRule("pvs-studio-cpp","V3551");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3551");

    profile_CPP.activateRule("pvs-studio-cpp","V3552");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3552");

    profile_CPP.activateRule("pvs-studio-cpp","V3553");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3553");

    profile_CPP.activateRule("pvs-studio-cpp","V3554");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3554");

    profile_CPP.activateRule("pvs-studio-cpp","V3555");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3555");

    // This is the last block of the upper run. Only profile_CPP and profile_CPP_CS receive it.
    profile_CPP.activateRule("pvs-studio-cpp","V5001");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5001");

    profile_CPP.activateRule("pvs-studio-cpp","V5002");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5002");

    profile_CPP.activateRule("pvs-studio-cpp","V5003");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5003");

    profile_CPP.activateRule("pvs-studio-cpp","V5004");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5004");

    profile_CPP.activateRule("pvs-studio-cpp","V5005");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5005");

    profile_CPP.activateRule("pvs-studio-cpp","V5006");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5006");

    profile_CPP.activateRule("pvs-studio-cpp","V5007");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5007");

    profile_CPP.activateRule("pvs-studio-cpp","V5008");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5008");

    profile_CPP.activateRule("pvs-studio-cpp","V5009");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5009");

    profile_CPP.activateRule("pvs-studio-cpp","V5010");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5010");

    profile_CPP.activateRule("pvs-studio-cpp","V5011");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5011");

    profile_CPP.activateRule("pvs-studio-cpp","V5012");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5012");

    profile_CPP.activateRule("pvs-studio-cpp","V5013");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5013");

    // V5014 ends the upper run. The pair after it switches its first builder from profile_CPP to
    // profile_CS.
    profile_CPP.activateRule("pvs-studio-cpp","V5014");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5014");

    // From here to the end, each pair activates a key on profile_CS and profile_CPP_CS, and
    // profile_CPP gets none of these. This is the only point where the first builder of the pairs
    // changes.
    profile_CS.activateRule("pvs-studio-cpp","V051");
    // profile_CPP_CS takes the second line of every pair in both runs. None of the keys in this
    // lower run is also in the upper run, so each key reaches profile_CPP_CS once and passes the
    // API's duplicate check.
    profile_CPP_CS.activateRule("pvs-studio-cpp","V051");

    profile_CS.activateRule("pvs-studio-cpp","V052");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V052");

    profile_CS.activateRule("pvs-studio-cpp","V053");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V053");

    // These keys have four digits and start at V3001. They differ from the V3501 series in the
    // upper run, so profile_CPP_CS can hold both sets without any key being activated twice.
    profile_CS.activateRule("pvs-studio-cpp","V3001");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3001");

    profile_CS.activateRule("pvs-studio-cpp","V3002");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3002");

    profile_CS.activateRule("pvs-studio-cpp","V3003");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3003");

    profile_CS.activateRule("pvs-studio-cpp","V3004");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3004");

    profile_CS.activateRule("pvs-studio-cpp","V3005");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3005");

    profile_CS.activateRule("pvs-studio-cpp","V3006");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3006");

    profile_CS.activateRule("pvs-studio-cpp","V3007");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3007");

    profile_CS.activateRule("pvs-studio-cpp","V3008");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3008");

    profile_CS.activateRule("pvs-studio-cpp","V3009");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3009");

    profile_CS.activateRule("pvs-studio-cpp","V3010");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3010");

    profile_CS.activateRule("pvs-studio-cpp","V3011");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3011");

    profile_CS.activateRule("pvs-studio-cpp","V3012");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3012");

    profile_CS.activateRule("pvs-studio-cpp","V3013");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3013");

    profile_CS.activateRule("pvs-studio-cpp","V3014");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3014");

    profile_CS.activateRule("pvs-studio-cpp","V3015");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3015");

    profile_CS.activateRule("pvs-studio-cpp","V3016");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3016");

    profile_CS.activateRule("pvs-studio-cpp","V3017");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3017");

    profile_CS.activateRule("pvs-studio-cpp","V3018");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3018");

    profile_CS.activateRule("pvs-studio-cpp","V3019");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3019");

    profile_CS.activateRule("pvs-studio-cpp","V3020");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3020");

    profile_CS.activateRule("pvs-studio-cpp","V3021");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3021");

    profile_CS.activateRule("pvs-studio-cpp","V3022");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3022");

    profile_CS.activateRule("pvs-studio-cpp","V3023");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3023");

    profile_CS.activateRule("pvs-studio-cpp","V3024");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3024");

    profile_CS.activateRule("pvs-studio-cpp","V3025");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3025");

    profile_CS.activateRule("pvs-studio-cpp","V3026");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3026");

    profile_CS.activateRule("pvs-studio-cpp","V3027");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3027");

    profile_CS.activateRule("pvs-studio-cpp","V3028");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3028");

    profile_CS.activateRule("pvs-studio-cpp","V3029");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3029");

    profile_CS.activateRule("pvs-studio-cpp","V3030");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3030");

    profile_CS.activateRule("pvs-studio-cpp","V3031");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3031");

    profile_CS.activateRule("pvs-studio-cpp","V3032");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3032");

    profile_CS.activateRule("pvs-studio-cpp","V3033");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3033");

    profile_CS.activateRule("pvs-studio-cpp","V3034");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3034");

    profile_CS.activateRule("pvs-studio-cpp","V3035");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3035");

    profile_CS.activateRule("pvs-studio-cpp","V3036");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3036");

    profile_CS.activateRule("pvs-studio-cpp","V3037");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3037");

    profile_CS.activateRule("pvs-studio-cpp","V3038");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3038");

    profile_CS.activateRule("pvs-studio-cpp","V3039");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3039");

    profile_CS.activateRule("pvs-studio-cpp","V3040");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3040");

    profile_CS.activateRule("pvs-studio-cpp","V3041");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3041");

    profile_CS.activateRule("pvs-studio-cpp","V3042");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3042");

    profile_CS.activateRule("pvs-studio-cpp","V3043");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3043");

    profile_CS.activateRule("pvs-studio-cpp","V3044");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3044");

    profile_CS.activateRule("pvs-studio-cpp","V3045");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3045");

    profile_CS.activateRule("pvs-studio-cpp","V3046");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3046");

    profile_CS.activateRule("pvs-studio-cpp","V3047");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3047");

    profile_CS.activateRule("pvs-studio-cpp","V3048");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3048");

    profile_CS.activateRule("pvs-studio-cpp","V3049");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3049");

    profile_CS.activateRule("pvs-studio-cpp","V3050");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3050");

    profile_CS.activateRule("pvs-studio-cpp","V3051");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3051");

    profile_CS.activateRule("pvs-studio-cpp","V3052");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3052");

    profile_CS.activateRule("pvs-studio-cpp","V3053");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3053");

    profile_CS.activateRule("pvs-studio-cpp","V3054");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3054");

    profile_CS.activateRule("pvs-studio-cpp","V3055");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3055");

    profile_CS.activateRule("pvs-studio-cpp","V3056");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3056");

    profile_CS.activateRule("pvs-studio-cpp","V3057");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3057");

    profile_CS.activateRule("pvs-studio-cpp","V3058");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3058");

    profile_CS.activateRule("pvs-studio-cpp","V3059");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3059");

    profile_CS.activateRule("pvs-studio-cpp","V3060");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3060");

    profile_CS.activateRule("pvs-studio-cpp","V3061");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3061");

    profile_CS.activateRule("pvs-studio-cpp","V3062");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3062");

    profile_CS.activateRule("pvs-studio-cpp","V3063");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3063");

    profile_CS.activateRule("pvs-studio-cpp","V3064");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3064");

    profile_CS.activateRule("pvs-studio-cpp","V3065");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3065");

    profile_CS.activateRule("pvs-studio-cpp","V3066");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3066");

    profile_CS.activateRule("pvs-studio-cpp","V3067");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3067");

    profile_CS.activateRule("pvs-studio-cpp","V3068");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3068");

    profile_CS.activateRule("pvs-studio-cpp","V3069");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3069");

    profile_CS.activateRule("pvs-studio-cpp","V3070");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3070");

    profile_CS.activateRule("pvs-studio-cpp","V3071");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3071");

    profile_CS.activateRule("pvs-studio-cpp","V3072");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3072");

    profile_CS.activateRule("pvs-studio-cpp","V3073");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3073");

    profile_CS.activateRule("pvs-studio-cpp","V3074");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3074");

    profile_CS.activateRule("pvs-studio-cpp","V3075");
    // For profile_CS, the set of active rules is Renew plus the first line of every pair from V051
    // to the end. Nothing from the upper run reaches it.
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3075");

    profile_CS.activateRule("pvs-studio-cpp","V3076");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3076");

    profile_CS.activateRule("pvs-studio-cpp","V3077");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3077");

    profile_CS.activateRule("pvs-studio-cpp","V3078");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3078");

    profile_CS.activateRule("pvs-studio-cpp","V3079");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3079");

    profile_CS.activateRule("pvs-studio-cpp","V3080");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3080");

    profile_CS.activateRule("pvs-studio-cpp","V3081");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3081");

    profile_CS.activateRule("pvs-studio-cpp","V3082");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3082");

    profile_CS.activateRule("pvs-studio-cpp","V3083");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3083");

    profile_CS.activateRule("pvs-studio-cpp","V3084");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3084");

    profile_CS.activateRule("pvs-studio-cpp","V3085");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3085");

    profile_CS.activateRule("pvs-studio-cpp","V3086");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3086");

    profile_CS.activateRule("pvs-studio-cpp","V3087");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3087");

    profile_CS.activateRule("pvs-studio-cpp","V3088");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3088");

    profile_CS.activateRule("pvs-studio-cpp","V3089");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3089");

    profile_CS.activateRule("pvs-studio-cpp","V3090");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3090");

    profile_CS.activateRule("pvs-studio-cpp","V3091");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3091");

    profile_CS.activateRule("pvs-studio-cpp","V3092");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3092");

    profile_CS.activateRule("pvs-studio-cpp","V3093");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3093");

    profile_CS.activateRule("pvs-studio-cpp","V3094");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3094");

    profile_CS.activateRule("pvs-studio-cpp","V3095");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3095");

    profile_CS.activateRule("pvs-studio-cpp","V3096");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3096");

    profile_CS.activateRule("pvs-studio-cpp","V3097");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3097");

    profile_CS.activateRule("pvs-studio-cpp","V3098");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3098");

    profile_CS.activateRule("pvs-studio-cpp","V3099");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3099");

    profile_CS.activateRule("pvs-studio-cpp","V3100");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3100");

    profile_CS.activateRule("pvs-studio-cpp","V3101");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3101");

    profile_CS.activateRule("pvs-studio-cpp","V3102");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3102");

    profile_CS.activateRule("pvs-studio-cpp","V3103");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3103");

    profile_CS.activateRule("pvs-studio-cpp","V3104");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3104");

    profile_CS.activateRule("pvs-studio-cpp","V3105");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3105");

    profile_CS.activateRule("pvs-studio-cpp","V3106");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3106");

    profile_CS.activateRule("pvs-studio-cpp","V3107");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3107");

    profile_CS.activateRule("pvs-studio-cpp","V3108");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3108");

    profile_CS.activateRule("pvs-studio-cpp","V3109");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3109");

    profile_CS.activateRule("pvs-studio-cpp","V3110");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3110");

    profile_CS.activateRule("pvs-studio-cpp","V3111");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3111");

    profile_CS.activateRule("pvs-studio-cpp","V3112");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3112");

    profile_CS.activateRule("pvs-studio-cpp","V3113");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3113");

    profile_CS.activateRule("pvs-studio-cpp","V3114");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3114");

    profile_CS.activateRule("pvs-studio-cpp","V3115");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3115");

    profile_CS.activateRule("pvs-studio-cpp","V3116");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3116");

    profile_CS.activateRule("pvs-studio-cpp","V3117");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3117");

    profile_CS.activateRule("pvs-studio-cpp","V3118");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3118");

    profile_CS.activateRule("pvs-studio-cpp","V3119");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3119");

    profile_CS.activateRule("pvs-studio-cpp","V3120");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3120");

    profile_CS.activateRule("pvs-studio-cpp","V3121");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3121");

    profile_CS.activateRule("pvs-studio-cpp","V3122");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3122");

    profile_CS.activateRule("pvs-studio-cpp","V3123");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3123");

    profile_CS.activateRule("pvs-studio-cpp","V3124");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3124");

    profile_CS.activateRule("pvs-studio-cpp","V3125");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3125");

    profile_CS.activateRule("pvs-studio-cpp","V3126");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3126");

    profile_CS.activateRule("pvs-studio-cpp","V3127");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3127");

    profile_CS.activateRule("pvs-studio-cpp","V3128");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3128");

    profile_CS.activateRule("pvs-studio-cpp","V3129");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3129");

    profile_CS.activateRule("pvs-studio-cpp","V3130");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3130");

    profile_CS.activateRule("pvs-studio-cpp","V3131");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3131");

    profile_CS.activateRule("pvs-studio-cpp","V3132");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3132");

    profile_CS.activateRule("pvs-studio-cpp","V3133");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3133");

    profile_CS.activateRule("pvs-studio-cpp","V3134");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3134");

    profile_CS.activateRule("pvs-studio-cpp","V3135");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3135");

    profile_CS.activateRule("pvs-studio-cpp","V3136");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3136");

    profile_CS.activateRule("pvs-studio-cpp","V3137");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3137");

    profile_CS.activateRule("pvs-studio-cpp","V3138");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3138");

    profile_CS.activateRule("pvs-studio-cpp","V3139");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3139");

    profile_CS.activateRule("pvs-studio-cpp","V3140");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3140");

    profile_CS.activateRule("pvs-studio-cpp","V3141");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3141");

    profile_CS.activateRule("pvs-studio-cpp","V3142");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3142");

    profile_CS.activateRule("pvs-studio-cpp","V3143");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3143");

    profile_CS.activateRule("pvs-studio-cpp","V3144");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3144");

    profile_CS.activateRule("pvs-studio-cpp","V3145");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3145");

    profile_CS.activateRule("pvs-studio-cpp","V3146");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3146");

    profile_CS.activateRule("pvs-studio-cpp","V3147");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3147");

    profile_CS.activateRule("pvs-studio-cpp","V3148");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3148");

    profile_CS.activateRule("pvs-studio-cpp","V3149");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3149");

    profile_CS.activateRule("pvs-studio-cpp","V3150");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3150");

    profile_CS.activateRule("pvs-studio-cpp","V3151");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3151");

    profile_CS.activateRule("pvs-studio-cpp","V3152");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3152");

    profile_CS.activateRule("pvs-studio-cpp","V3153");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3153");

    profile_CS.activateRule("pvs-studio-cpp","V3154");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3154");

    profile_CS.activateRule("pvs-studio-cpp","V3155");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3155");

    profile_CS.activateRule("pvs-studio-cpp","V3156");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3156");

    profile_CS.activateRule("pvs-studio-cpp","V3157");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3157");

    profile_CS.activateRule("pvs-studio-cpp","V3158");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3158");

    profile_CS.activateRule("pvs-studio-cpp","V3159");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3159");

    profile_CS.activateRule("pvs-studio-cpp","V3160");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3160");

    profile_CS.activateRule("pvs-studio-cpp","V3161");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3161");

    profile_CS.activateRule("pvs-studio-cpp","V3162");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3162");

    profile_CS.activateRule("pvs-studio-cpp","V3163");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3163");

    profile_CS.activateRule("pvs-studio-cpp","V3164");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3164");

    profile_CS.activateRule("pvs-studio-cpp","V3165");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3165");

    profile_CS.activateRule("pvs-studio-cpp","V3166");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3166");

    profile_CS.activateRule("pvs-studio-cpp","V3167");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3167");

    profile_CS.activateRule("pvs-studio-cpp","V3168");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3168");

    profile_CS.activateRule("pvs-studio-cpp","V3169");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3169");

    profile_CS.activateRule("pvs-studio-cpp","V3170");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3170");

    profile_CS.activateRule("pvs-studio-cpp","V3171");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3171");

    profile_CS.activateRule("pvs-studio-cpp","V3172");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3172");

    profile_CS.activateRule("pvs-studio-cpp","V3173");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3173");

    profile_CS.activateRule("pvs-studio-cpp","V3174");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3174");

    profile_CS.activateRule("pvs-studio-cpp","V3175");
    // Trace for V3171: profile_CS receives it on the first line of its pair, and profile_CPP_CS
    // receives it on the second. profile_CPP never does, because no line in define names
    // profile_CPP with that key.
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3175");

    profile_CS.activateRule("pvs-studio-cpp","V3176");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3176");

    profile_CS.activateRule("pvs-studio-cpp","V3177");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3177");

    profile_CS.activateRule("pvs-studio-cpp","V3178");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3178");

    profile_CS.activateRule("pvs-studio-cpp","V3179");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3179");

    profile_CS.activateRule("pvs-studio-cpp","V3180");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3180");

    profile_CS.activateRule("pvs-studio-cpp","V3181");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3181");

    profile_CS.activateRule("pvs-studio-cpp","V3182");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3182");

    profile_CS.activateRule("pvs-studio-cpp","V3183");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3183");

    profile_CS.activateRule("pvs-studio-cpp","V3184");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3184");

    profile_CS.activateRule("pvs-studio-cpp","V3185");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3185");

    profile_CS.activateRule("pvs-studio-cpp","V3186");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3186");

    profile_CS.activateRule("pvs-studio-cpp","V3187");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3187");

    profile_CS.activateRule("pvs-studio-cpp","V3188");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3188");

    profile_CS.activateRule("pvs-studio-cpp","V3189");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3189");

    profile_CS.activateRule("pvs-studio-cpp","V3190");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3190");

    profile_CS.activateRule("pvs-studio-cpp","V3191");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3191");

    profile_CS.activateRule("pvs-studio-cpp","V3192");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3192");

    profile_CS.activateRule("pvs-studio-cpp","V3193");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3193");

    profile_CS.activateRule("pvs-studio-cpp","V3194");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3194");

    profile_CS.activateRule("pvs-studio-cpp","V3195");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3195");

    profile_CS.activateRule("pvs-studio-cpp","V3196");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3196");

    profile_CS.activateRule("pvs-studio-cpp","V3197");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3197");

    profile_CS.activateRule("pvs-studio-cpp","V3198");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3198");

    profile_CS.activateRule("pvs-studio-cpp","V3199");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3199");

    profile_CS.activateRule("pvs-studio-cpp","V3200");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3200");

    profile_CS.activateRule("pvs-studio-cpp","V3201");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3201");

    profile_CS.activateRule("pvs-studio-cpp","V3202");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3202");

    profile_CS.activateRule("pvs-studio-cpp","V3203");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3203");

    profile_CS.activateRule("pvs-studio-cpp","V3204");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3204");

    profile_CS.activateRule("pvs-studio-cpp","V3205");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3205");

    profile_CS.activateRule("pvs-studio-cpp","V3206");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3206");

    profile_CS.activateRule("pvs-studio-cpp","V3207");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3207");

    profile_CS.activateRule("pvs-studio-cpp","V3208");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3208");

    profile_CS.activateRule("pvs-studio-cpp","V3209");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3209");

    profile_CS.activateRule("pvs-studio-cpp","V3210");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3210");

    profile_CS.activateRule("pvs-studio-cpp","V3211");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3211");

    profile_CS.activateRule("pvs-studio-cpp","V3212");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3212");

    profile_CS.activateRule("pvs-studio-cpp","V3213");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3213");

    profile_CS.activateRule("pvs-studio-cpp","V3214");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3214");

    profile_CS.activateRule("pvs-studio-cpp","V3215");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3215");

    profile_CS.activateRule("pvs-studio-cpp","V3216");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3216");

    profile_CS.activateRule("pvs-studio-cpp","V3217");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3217");

    profile_CS.activateRule("pvs-studio-cpp","V3218");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3218");

    profile_CS.activateRule("pvs-studio-cpp","V3219");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3219");

    profile_CS.activateRule("pvs-studio-cpp","V3220");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3220");

    profile_CS.activateRule("pvs-studio-cpp","V3221");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3221");

    profile_CS.activateRule("pvs-studio-cpp","V3222");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3222");

    profile_CS.activateRule("pvs-studio-cpp","V3223");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3223");

    profile_CS.activateRule("pvs-studio-cpp","V3224");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3224");

    profile_CS.activateRule("pvs-studio-cpp","V3225");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3225");

    profile_CS.activateRule("pvs-studio-cpp","V3226");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3226");

    profile_CS.activateRule("pvs-studio-cpp","V3227");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3227");

    profile_CS.activateRule("pvs-studio-cpp","V3228");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3228");

    profile_CS.activateRule("pvs-studio-cpp","V3229");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3229");

    profile_CS.activateRule("pvs-studio-cpp","V3230");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3230");

    profile_CS.activateRule("pvs-studio-cpp","V3231");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3231");

    profile_CS.activateRule("pvs-studio-cpp","V3232");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V3232");

    // This block follows the same lower-run pattern, with profile_CS then profile_CPP_CS for each
    // key.
    profile_CS.activateRule("pvs-studio-cpp","V4001");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V4001");

    profile_CS.activateRule("pvs-studio-cpp","V4002");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V4002");

    profile_CS.activateRule("pvs-studio-cpp","V4003");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V4003");

    profile_CS.activateRule("pvs-studio-cpp","V4004");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V4004");

    profile_CS.activateRule("pvs-studio-cpp","V4005");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V4005");

    profile_CS.activateRule("pvs-studio-cpp","V4006");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V4006");

    profile_CS.activateRule("pvs-studio-cpp","V4007");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V4007");

    profile_CS.activateRule("pvs-studio-cpp","V4008");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V4008");

    // The V5601 series goes to profile_CS, while the V5001 series in the upper run went to
    // profile_CPP. They are different strings, so profile_CPP_CS, which holds both, sees no
    // duplicate.
    profile_CS.activateRule("pvs-studio-cpp","V5601");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5601");

    profile_CS.activateRule("pvs-studio-cpp","V5602");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5602");

    profile_CS.activateRule("pvs-studio-cpp","V5603");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5603");

    profile_CS.activateRule("pvs-studio-cpp","V5604");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5604");

    profile_CS.activateRule("pvs-studio-cpp","V5605");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5605");

    profile_CS.activateRule("pvs-studio-cpp","V5606");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5606");

    profile_CS.activateRule("pvs-studio-cpp","V5607");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5607");

    profile_CS.activateRule("pvs-studio-cpp","V5608");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5608");

    profile_CS.activateRule("pvs-studio-cpp","V5609");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5609");

    profile_CS.activateRule("pvs-studio-cpp","V5610");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5610");

    profile_CS.activateRule("pvs-studio-cpp","V5611");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5611");

    profile_CS.activateRule("pvs-studio-cpp","V5612");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5612");

    profile_CS.activateRule("pvs-studio-cpp","V5613");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5613");

    profile_CS.activateRule("pvs-studio-cpp","V5614");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5614");

    profile_CS.activateRule("pvs-studio-cpp","V5615");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5615");

    profile_CS.activateRule("pvs-studio-cpp","V5616");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5616");

    profile_CS.activateRule("pvs-studio-cpp","V5617");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5617");

    profile_CS.activateRule("pvs-studio-cpp","V5618");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5618");

    profile_CS.activateRule("pvs-studio-cpp","V5619");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5619");

    profile_CS.activateRule("pvs-studio-cpp","V5620");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5620");

    profile_CS.activateRule("pvs-studio-cpp","V5621");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5621");

    profile_CS.activateRule("pvs-studio-cpp","V5622");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5622");

    profile_CS.activateRule("pvs-studio-cpp","V5623");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5623");

    profile_CS.activateRule("pvs-studio-cpp","V5624");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5624");

    profile_CS.activateRule("pvs-studio-cpp","V5625");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5625");

    profile_CS.activateRule("pvs-studio-cpp","V5626");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5626");

    profile_CS.activateRule("pvs-studio-cpp","V5627");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5627");

    profile_CS.activateRule("pvs-studio-cpp","V5628");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5628");

    profile_CS.activateRule("pvs-studio-cpp","V5629");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5629");

    profile_CS.activateRule("pvs-studio-cpp","V5630");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5630");

    // V5631 is the last key activated. Any key added after it lands in whichever builders its own
    // lines name, so a new pair here should keep the profile_CS then profile_CPP_CS shape if the
    // union rule is to hold.
    profile_CS.activateRule("pvs-studio-cpp","V5631");
    profile_CPP_CS.activateRule("pvs-studio-cpp","V5631");

    // Finish the profiles

    profile_CPP.done();
    // done() hands each builder back to the context, and a builder that never reaches done() is
    // not among the profiles the context reports. All activations come before these calls, so
    // every profile is finished with its full key set. The order of the three done() calls differs
    // from the order of creation, and the result does not depend on it.
    profile_CPP_CS.done();
    // profile_CS is finished last. If this call were left out, that profile would drop out
    // entirely, and the other two would still be registered.
    profile_CS.done();
  }
}
