/*
 * Guice module that binds the loader, validator and mapper as singletons. It also provides the
 * Jackson mappers and the Bean Validation validator they depend on. Both mappers come from one
 * routine, so each records source locations, injects them through SourceLocationInjector and
 * tolerates unknown properties. The loader tells the two apart by the names jsonMapper and
 * yamlMapper.
 */
package com.pelsatec.annotation.user;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.StreamReadFeature;
import com.fasterxml.jackson.core.TSFBuilder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.pelsatec.annotation.user.deserialization.SourceLocationInjector;

import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;

public class UserConfigurationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(UserConfigurationLoader.class).in(Singleton.class);
        bind(UserConfigurationValidator.class).in(Singleton.class);
        bind(UserConfigurationMapper.class).in(Singleton.class);
    }

    @Provides
    @Singleton
    @Named("jsonMapper")
    public ObjectMapper provideJsonMapper() {
        return createMapper(JsonFactory.builder());
    }

    @Provides
    @Singleton
    @Named("yamlMapper")
    public ObjectMapper provideYamlMapper() {
        return createMapper(YAMLFactory.builder());
    }

    /**
     * ParameterMessageInterpolator resolves message parameters without needing an Expression
     * Language implementation.
     */
    @Provides
    @Singleton
    public Validator provideValidator() {
        try (ValidatorFactory validatorFactory = Validation.byDefaultProvider().configure()
                .messageInterpolator(new ParameterMessageInterpolator())
                .buildValidatorFactory()) {
            return validatorFactory.getValidator();
        }
    }

    private ObjectMapper createMapper(TSFBuilder<?, ?> factoryBuilder) {
        // INCLUDE_SOURCE_IN_LOCATION keeps the input reference in each JsonLocation, which the
        // injector then copies into the locations stored on the DTOs.
        JsonFactory factory = factoryBuilder
                .enable(StreamReadFeature.INCLUDE_SOURCE_IN_LOCATION)
                .build();
        // Unknown properties are skipped instead of failing the read, and null fields are left out
        // when writing.
        return new ObjectMapper(factory)
                .setInjectableValues(new SourceLocationInjector())
                .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
