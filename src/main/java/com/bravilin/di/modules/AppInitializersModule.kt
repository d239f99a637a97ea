/*
 * Adds two AppInitializer implementations to a Hilt multibound set in the application-wide
 * SingletonComponent, so any injected Set<AppInitializer> contains both.
 */
package com.bravilin.di.modules

import com.bravilin.appinitializers.AppInitializer
import com.bravilin.appinitializers.QliqSignInitializer
import com.bravilin.appinitializers.SmileyParserInitializer

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

@Module
@InstallIn(SingletonComponent::class)
abstract class AppInitializersModule {

    @Binds
    @IntoSet
    abstract fun provideQliqSignInitializer(bind: QliqSignInitializer): AppInitializer

    @Binds
    @IntoSet
    abstract fun providesSmileyParserInitializer(bind: SmileyParserInitializer): AppInitializer
}
