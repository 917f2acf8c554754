package com.pelsatec.toml.format.pathfilters;

/**
 * One filter's verdict on one path.
 */
public enum State {
    PASSTHRU,        // Получатель не управляет решением, решение об исключении принимают соседние получатели.
    ENABLE,         // Получатель говорит что подходит, явно включаем путь.
    DISABLE          // Получатель говорит что не подходит, явно исключаем путь
}
